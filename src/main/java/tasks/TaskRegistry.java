package tasks;

/**
 * The background tasks of a screen; MirrorNoteActivityV2 holds one.
 */
public class TaskRegistry {
}
