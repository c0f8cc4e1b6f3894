/*
 * Flattens a project tree into a list in pre-order, where each node refers to its children by
 * their index in that list. All the work happens in the constructor, which build calls once before
 * handing back the finished list.
 */
package com.torronix.scan.plugin.internal.capture.structure;

import com.torronix.scan.eventmodel.project.Project_2_1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class ProjectTreeBuilder<I, O extends Project_2_1> {

    private final List<O> nodes;
    private Object root;
    private ProjectNodeFactory<I, O> builder;

    static <I, O extends Project_2_1> List<? extends O> build(I root, ProjectNodeFactory<I, O> builder) {
        ProjectTreeBuilder<I, O> traverser = new ProjectTreeBuilder<I, O>(root, builder);
        // The list is fully populated here, since the constructor has already walked the whole
        // tree.
        return traverser.nodes;
    }

    private ProjectTreeBuilder(Object root, ProjectNodeFactory<I, O> builder) {
        this.root = root;
        this.builder = builder;

        this.nodes = new ArrayList<O>();
        addNode(this.root);
    }

    @SuppressWarnings("unchecked")
    private int addNode(Object value) {
        int index = nodes.size();
        // A null placeholder reserves the parent's slot before its children are added, so a parent
        // always comes before all of its descendants.
        nodes.add(index, null); // grow the nodes list

        Collection<I> children = builder.childrenOf((I) value);
        List<Integer> childNodeIndexes = new ArrayList<Integer>(children.size());
        for (I child : children) {
            // For root A with children B and C, where B has child D, the order is A=0, B=1, D=2,
            // C=3; A receives [1, 3] and B receives [2].
            childNodeIndexes.add(addNode(child));
        }

        O node = builder.createNode((I) value, childNodeIndexes);
        // The placeholder is replaced only after every child index is known, because createNode
        // needs them all.
        nodes.set(index, node);
        return index;
    }
}
