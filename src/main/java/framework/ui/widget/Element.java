package framework.ui.widget;

/**
 * A widget handed to a view as it opens. The engine passes none (null).
 */
public interface Element {
}
