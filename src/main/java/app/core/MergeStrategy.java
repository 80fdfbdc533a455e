/*
 * Pluggable rule that judges merging a source node into a target as one of four results and states
 * which results get reported.
 */
package app.core;

public interface MergeStrategy {
    MergeResult merge(NodeId target, NodeId source, TypeDescriptor status);

    ReportMode getReportMode();

    enum ReportMode {
        CONFLICTS_ONLY, SUCCESS_ONLY, BOTH
    }

    enum MergeResult {
        OVERRIDABLE, CONFLICT, INCOMPATIBLE, UNKNOWN
    }
}
