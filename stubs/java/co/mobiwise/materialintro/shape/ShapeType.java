// Stand-in of MaterialIntroView (co.mobiwise.materialintro): the shape of the focus around the target.
package co.mobiwise.materialintro.shape;

public enum ShapeType {
    CIRCLE
}
