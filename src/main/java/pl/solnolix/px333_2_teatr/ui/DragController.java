/*
 * Empty abstract class with no members for subclasses to inherit.
 */
package pl.solnolix.px333_2_teatr.ui;

public abstract class DragController
{
}
