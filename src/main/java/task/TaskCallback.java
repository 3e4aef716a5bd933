package task;

/** A callback type without members; EmptyCallback implements it. */
public interface TaskCallback {
}
