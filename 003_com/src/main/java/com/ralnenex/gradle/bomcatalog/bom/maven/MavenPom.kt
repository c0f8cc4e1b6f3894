/*
 * Reads a POM file's coordinate, parent, properties and raw dependencyManagement entries, and
 * walks parent references through a PomFetcher to collect the inheritance chain as files. In
 * chain, each link is fetched and then read, and its parent coordinate decides the next fetch.
 * Values are kept as written, and nothing is interpolated here.
 */
package com.ralnenex.gradle.bomcatalog.bom.maven

import com.ralnenex.gradle.bomcatalog.bom.api.BomCoordinate
import com.ralnenex.gradle.bomcatalog.bom.api.PomFetcher
import java.io.File
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

/** The parts of a POM that BOM resolution reads. */
internal data class MavenPom(
    val coordinate: BomCoordinate,
    val parent: BomCoordinate?,
    val properties: Map<String, String>,
    val managed: List<Managed>,
) {
    /** A dependencyManagement entry as written, before interpolation. */
    data class Managed(val group: String, val artifact: String, val version: String?, val scope: String?, val type: String?)

    companion object {
        fun read(file: File): MavenPom {
            val factory = DocumentBuilderFactory.newInstance().apply {
                isNamespaceAware = false
                // Any DOCTYPE is refused, so entity declarations never reach the parser and a POM
                // that has one fails to read.
                setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
            }
            val project = factory.newDocumentBuilder().parse(file).documentElement
            val parent = project.child("parent")?.let {
                // A parent section must name groupId, artifactId and version, or the `!!` throws.
                BomCoordinate(it.text("groupId")!!, it.text("artifactId")!!, it.text("version")!!)
            }
            // groupId and version fall back to the parent's when the project omits them, but
            // artifactId never does.
            val coordinate = BomCoordinate(
                project.text("groupId") ?: parent?.group ?: error("$file has no groupId"),
                project.text("artifactId") ?: error("$file has no artifactId"),
                project.text("version") ?: parent?.version ?: error("$file has no version"),
            )
            // A repeated property tag keeps its last value, because associate overwrites earlier
            // keys.
            val properties = project.child("properties")?.children()?.associate { it.tagName to it.textContent.trim() }.orEmpty()
            // groupId and artifactId are required. version, scope and type stay null when absent.
            val managed = project.child("dependencyManagement")?.child("dependencies")?.children()
                ?.filter { it.tagName == "dependency" }
                ?.map { Managed(it.text("groupId")!!, it.text("artifactId")!!, it.text("version"), it.text("scope"), it.text("type")) }
                .orEmpty()
            return MavenPom(coordinate, parent, properties, managed)
        }

        /** The POM of [coordinate] followed by its parents, nearest first. */
        fun chain(fetcher: PomFetcher, coordinate: BomCoordinate): List<File> {
            val files = mutableListOf<File>()
            var next: BomCoordinate? = coordinate
            while (next != null) {
                // The 50-file cap ends a parent cycle that would otherwise loop forever.
                check(files.size < 50) { "The parent chain of $coordinate is too deep (a cycle?)." }
                val file = fetcher.fetch(next)
                files += file
                // The loop stops at the first POM without a parent section.
                next = read(file).parent
            }
            return files
        }

        /**
         * Only element nodes count, so whitespace text and XML comments between tags are skipped.
         */
        private fun Element.children(): List<Element> =
            (0 until childNodes.length).map(childNodes::item).filterIsInstance<Element>()

        /**
         * Only direct children are searched, and the first with a matching tag wins.
         */
        private fun Element.child(name: String): Element? = children().firstOrNull { it.tagName == name }

        private fun Element.text(name: String): String? = child(name)?.textContent?.trim()
    }
}
