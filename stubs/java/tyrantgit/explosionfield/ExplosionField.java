// Stand-in of ExplosionField (tyrantgit.explosionfield): a transparent layer over the window that shatters a view into flying particles of its own colours.
package tyrantgit.explosionfield;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ExplosionField extends View {

    private static final int GRID = 15;
    private static final long DURATION = 1000;

    private final List<Explosion> mExplosions = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random mRandom = new Random();

    /**
     * The constructor is private here, so attach2Window is the only way to get a field; the
     * library's ExplosionField has public constructors and can also be declared in a layout.
     */
    private ExplosionField(Context context) {
        super(context);
    }

    /** Adds a field covering the activity's window and returns it. */
    public static ExplosionField attach2Window(Activity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        ExplosionField field = new ExplosionField(activity);
        root.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return field;
    }

    /** Hides the view and scatters particles in its colours from where it stood. */
    public void explode(final View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        int[] viewLocation = new int[2];
        int[] fieldLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        getLocationInWindow(fieldLocation);
        float left = viewLocation[0] - fieldLocation[0];
        float top = viewLocation[1] - fieldLocation[1];

        Bitmap snapshot = null;
        if (width > 0 && height > 0) {
            snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(snapshot));
        }

        final Explosion explosion = new Explosion();
        float spread = Math.max(width, height) * 1.5f + 1;
        for (int row = 0; row < GRID; row++) {
            for (int column = 0; column < GRID; column++) {
                Particle p = new Particle();
                float fx = (column + 0.5f) / GRID;
                float fy = (row + 0.5f) / GRID;
                p.color = snapshot == null ? Color.GRAY
                        : snapshot.getPixel(Math.min(width - 1, (int) (fx * width)), Math.min(height - 1, (int) (fy * height)));
                p.startX = left + fx * width;
                p.startY = top + fy * height;
                double angle = mRandom.nextDouble() * 2 * Math.PI;
                float distance = spread * (0.3f + mRandom.nextFloat() * 0.7f);
                p.dx = (float) Math.cos(angle) * distance;
                p.dy = (float) Math.sin(angle) * distance;
                p.radius = Math.max(2f, Math.min(width, height) / (float) GRID / 2f + mRandom.nextFloat() * 4f);
                explosion.particles.add(p);
            }
        }
        if (snapshot != null) {
            snapshot.recycle();
        }

        // The view shrinks at once and the particles start together; the library shakes the view
        // briefly first and delays both the shrink and the burst.
        view.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(150).start();

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                explosion.progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mExplosions.remove(explosion);
                invalidate();
            }
        });
        mExplosions.add(explosion);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Explosion explosion : mExplosions) {
            float t = explosion.progress;
            for (Particle p : explosion.particles) {
                int alpha = (int) (Color.alpha(p.color) * (1f - t));
                mPaint.setColor(p.color);
                mPaint.setAlpha(alpha);
                canvas.drawCircle(p.startX + p.dx * t, p.startY + p.dy * t, p.radius * (1f - t * 0.5f), mPaint);
            }
        }
    }

    private static final class Explosion {
        final List<Particle> particles = new ArrayList<>();
        float progress;
    }

    private static final class Particle {
        int color;
        float startX;
        float startY;
        float dx;
        float dy;
        float radius;
    }
}
