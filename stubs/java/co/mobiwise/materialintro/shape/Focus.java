// Stand-in of MaterialIntroView (co.mobiwise.materialintro): how large the focus around the target is (MINIMUM: the target's smaller side).
package co.mobiwise.materialintro.shape;

public enum Focus {
    MINIMUM
}
