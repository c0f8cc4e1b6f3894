/*
 * Strategy used by ProjectTreeBuilder: childrenOf lists a project's children, and createNode
 * builds the output node once their positions are known.
 */
package com.torronix.scan.plugin.internal.capture.structure;

import com.torronix.scan.plugin.internal.capture.fileref.FileRefFactory;

import java.util.Collection;
import java.util.List;

abstract class ProjectNodeFactory<I, O> {
    final FileRefFactory fileRefFactory;

    ProjectNodeFactory(FileRefFactory fileRefFactory) {
        this.fileRefFactory = fileRefFactory;
    }

    abstract Collection<I> childrenOf(I project);
    /**
     * nodeIndexes are positions in the builder's flat node list, one per child, in childrenOf
     * order.
     */
    abstract O createNode(I project, List<Integer> nodeIndexes);
}
