package com.torronix.scan.plugin.internal.projectstructure;

import com.torronix.scan.eventmodel.ProjectStructure_1_2;
import com.torronix.scan.eventmodel.fileref.FileRef_1_0;
import com.torronix.scan.eventmodel.project.Project_2_1;
import com.torronix.scan.eventmodel.project.Project_2_2;
import com.torronix.scan.plugin.internal.ErrorMessages;
import com.torronix.scan.plugin.internal.fileref.FileRefRoots;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.gradle.initialization.LoadProjectsBuildOperationType;
import org.gradle.initialization.ProjectsIdentifiedProgressDetails;
import org.gradle.internal.classpath.declarations.FileInterceptorsDeclaration;

/**
 * Transforms {@link ProjectInfo} into event model equivalent {@link ProjectStructure_1_2}.
 */
public final class ProjectStructureMapper {

    public static ProjectStructure_1_2 toStructure(ProjectInfo rootProject, FileRefRoots fileRefFactory, String buildPath) {
        // The tree is a flat list with the root at index 0; children refer to their nodes by list
        // index.
        List<? extends Project_2_2> tree = buildTree(rootProject, new ProjectConverter(fileRefFactory, buildPath));
        // The structure is named after the root project.
        return new ProjectStructure_1_2(rootProject.name, tree);
    }

    /**
     * Build an abstract project node tree from given root node expressed as I (probably a Gradle model of the projects)
     * to a conceptually equivalent O (probably an Event). The tree is encoded as a list where each
     * instance's children are represented as indexes into the list, and the first instance is always
     * the root project.
     *
     * @param root the root of the project node tree
     * @param converter converts between a I and an O
     * @return the list of nodes in the tree
     */
    private static <I, O extends Project_2_1> List<? extends O> buildTree(
        final I root,
        final ProjectNodeMapper<I, O> converter
    ) {
        class ProjectWalker {

            private final List<O> nodes = new ArrayList<>();

            ProjectWalker() {
                visit(root);
            }

            // perform a depth-first traversal
            private int visit(I project) {
                // Reserve this node's slot before visiting children, so a parent always gets a
                // lower index than its descendants (pre-order). Children are converted first,
                // because create needs their indexes; then the slot is filled. For a root with
                // children a (child c) and b: root=0, a=1, c=2, b=3. Root gets [1, 3] and a gets
                // [2].
                int index = nodes.size();
                nodes.add(index, null);
                O childNode = converter.create(project, childIndexes(project));
                nodes.set(index, childNode);
                return index;
            }

            private List<Integer> childIndexes(I project) {
                Collection<I> children = converter.childrenOf(project);
                List<Integer> indexes = new ArrayList<>(children.size());
                for (I child : children) {
                    indexes.add(visit(child));
                }
                return indexes;
            }

        }

        // The whole walk runs in the constructor. Recursion depth grows with project nesting
        // depth.
        return new ProjectWalker().nodes;
    }

    /**
     * Converts between two representation of projects. The both nodes are effectively equivalent.
     *
     * @param <I> input project node type
     * @param <O> output project node type
     */
    static abstract class ProjectNodeMapper<I, O> {

        /**
         * Create output node based on given input instance and list of child indexes. The child list
         * is expected to be in order defined by {@link #childrenOf(Object)}.
         *
         * @param input node to build an output node from
         * @param childIndexes indexes of children; indexes are resolved against the result container
         * @return output node created
         */
        abstract O create(I input, List<Integer> childIndexes);

        abstract Collection<I> childrenOf(I input);
    }

    private static class ProjectConverter extends ProjectNodeMapper<ProjectInfo, Project_2_2> {

        private final FileRefRoots fileRefFactory;
        private final String buildPath;

        private ProjectConverter(FileRefRoots fileRefFactory, String buildPath) {
            this.fileRefFactory = fileRefFactory;
            this.buildPath = buildPath;
        }

        @Override
        Project_2_2 create(ProjectInfo project, List<Integer> childIndexes) {
            File dir = ErrorMessages.toFile(project.projectDir);
            File buildFile = ErrorMessages.toFile(project.buildFile);

            FileRef_1_0 projectDir = fileRefFactory.fromFile(dir).fileRef();
            FileRef_1_0 buildFileRef = fileRefFactory.fromFile(buildFile).fileRef();

            // Records whether the build file exists, while buildFileRef is created either way. The
            // second argument is passed through exactly as written.
            boolean hasBuildScripts = FileInterceptorsDeclaration.intercept_exists(buildFile, "com.torronix.scan.plugin.internal.c.x.d$b");
            return new Project_2_2(project.path, childIndexes, projectDir, buildFileRef, hasBuildScripts, buildPath);
        }

        @Override
        Collection<ProjectInfo> childrenOf(ProjectInfo input) {
            return input.children;
        }
    }

    /**
     * Compatibility input type across different {@link Project_2_1 } factories.
     */
    public static class ProjectInfo {

        /**
         * Children are sorted by name so the index order is the same whatever order Gradle reports
         * them in. LinkedHashSet keeps that sorted order.
         */
        private static final Comparator<ProjectInfo> BY_NAME
            = Comparator.comparing((Function<ProjectInfo, String> & Serializable) info -> info.name);

        final String name;
        final String path;
        final String identityPath;
        final String projectDir;
        final String buildFile;
        /**
         * ProjectInfo does not override equals, so this set never merges distinct projects that
         * share a name.
         */
        final Set<ProjectInfo> children;

        private ProjectInfo(String name,
            String path,
            String identityPath,
            String projectDir,
            String buildFile,
            Set<ProjectInfo> children
        ) {

            this.name = name;
            this.path = path;
            this.identityPath = identityPath;
            this.projectDir = projectDir;
            this.buildFile = buildFile;
            this.children = children;
        }

        /**
         * Converts the whole subtree recursively. The two overloads must build identical trees
         * from the two Gradle sources so both versions produce the same structure.
         */
        public static ProjectInfo from(LoadProjectsBuildOperationType.Result.Project project) {
            return new ProjectInfo(project.getName(),
                project.getPath(),
                project.getIdentityPath(),
                project.getProjectDir(),
                project.getBuildFile(),
                project.getChildren()
                    .stream()
                    .map((Function<LoadProjectsBuildOperationType.Result.Project, ProjectInfo> & Serializable) ProjectInfo::from)
                    .sorted(BY_NAME)
                    .collect(Collectors.toCollection((Supplier<LinkedHashSet<ProjectInfo>> & Serializable) LinkedHashSet::new))
            );
        }

        public static ProjectInfo from(ProjectsIdentifiedProgressDetails.Project project) {
            return new ProjectInfo(project.getName(),
                project.getPath(),
                project.getIdentityPath(),
                project.getProjectDir(),
                project.getBuildFile(),
                project.getChildren()
                    .stream()
                    .map((Function<ProjectsIdentifiedProgressDetails.Project, ProjectInfo> & Serializable) ProjectInfo::from)
                    .sorted(BY_NAME)
                    .collect(Collectors.toCollection((Supplier<LinkedHashSet<ProjectInfo>> & Serializable) LinkedHashSet::new))
            );
        }


    }


}
