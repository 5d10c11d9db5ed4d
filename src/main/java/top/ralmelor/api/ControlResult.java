package top.ralmelor.api;

/**
 * Result of an external ownership operation.
 */
public enum ControlResult {
    /**
     * APPLIED is the only result after which the API stops or rebuilds combat and syncs.
     */
    APPLIED,
    UNCHANGED,
    NOT_CONFIGURED,
    NOT_READY,
    OWNER_MISMATCH,
    INVALID_NPC
}
