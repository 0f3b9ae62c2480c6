// Stand-in of MaterialIntroView (co.mobiwise.materialintro): where the focus sits on the target.
package co.mobiwise.materialintro.shape;

public enum FocusGravity {
    CENTER
}
