package sample.buildsrc;

import org.gradle.api.Plugin;
import org.gradle.api.Project;

/**
 * A plugin of a build's buildSrc: the capture test loads its class from a buildSrc directory.
 */
public class BuildSrcPlugin implements Plugin<Project> {

    @Override
    public void apply(Project project) {
    }
}
