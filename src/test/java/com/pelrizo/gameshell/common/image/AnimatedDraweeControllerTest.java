/*
 * Checks that AnimatedDraweeController starts an Animatable drawable as soon as an animated image
 * is set, and does nothing for a still bitmap. A test DrawableFactory turns only AnimatedImage
 * into the shared AnimatedDrawable. Images arrive through an immediate data source and a fresh
 * hierarchy is attached, so the result is handled within the calls. The second test also checks
 * that after onDetach the same controller can be initialized again and still starts the animation.
 */
package com.pelrizo.gameshell.common.image;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSources;
import com.facebook.drawee.components.DeferredReleaser;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.drawable.DrawableFactory;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnimatedDraweeControllerTest {

    /** A decoded animated image; the factory below turns it into a drawable that can run. */
    static class AnimatedImage extends CloseableImage {
        @Override public int getSizeInBytes() { return 0; }
        @Override public void close() { }
        @Override public boolean isClosed() { return false; }
        @Override public int getWidth() { return 1; }
        @Override public int getHeight() { return 1; }
    }

    /**
     * Records start and stop, so the tests can read whether the controller started it.
     */
    static class AnimatedDrawable extends ColorDrawable implements Animatable {
        boolean running;
        @Override public void start() { running = true; }
        @Override public void stop() { running = false; }
        @Override public boolean isRunning() { return running; }
    }

    private final Resources resources = RuntimeEnvironment.getApplication().getResources();
    /**
     * The one drawable the factory hands out, so the test inspects the very object the controller
     * received.
     */
    private final AnimatedDrawable animation = new AnimatedDrawable();
    /**
     * Claims only AnimatedImage, so a still bitmap is left to the controller's other handling.
     */
    private final DrawableFactory animatedFactory = new DrawableFactory() {
        @Override public boolean supportsImageType(CloseableImage image) { return image instanceof AnimatedImage; }
        @Override public Drawable createDrawable(CloseableImage image) { return animation; }
    };

    /**
     * Runnable::run acts as an executor that runs work at once on the calling thread, so nothing
     * is left queued when the asserts run.
     */
    private final AnimatedDraweeController controller = new AnimatedDraweeController(resources,
            DeferredReleaser.getInstance(), animatedFactory, Runnable::run, null, null);

    /** Sets the image on the controller as the pipeline would. */
    private void show(CloseableImage image) {
        // Releasing the reference closes the image, which for AnimatedImage does nothing.
        CloseableReference<CloseableImage> ref = CloseableReference.of(image);
        // The immediate data source already holds its result, so delivery needs no waiting.
        controller.initialize(() -> DataSources.immediateDataSource(ref), "id", null, null, null, null);
        controller.setHierarchy(new GenericDraweeHierarchyBuilder(resources).build());
        // Attaching submits the request, and the image is set within this call.
        controller.onAttach();
    }

    @Test
    public void animatedImageStartsOnceSet() {
        show(new AnimatedImage());
        assertTrue(animation.isRunning());
    }

    @Test
    public void stillImageStartsNothingAndReuseStillStarts() {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // A 1×1 bitmap whose releaser does nothing, at full quality with rotation 0.
        show(new CloseableStaticBitmap(bitmap, b -> { }, ImmutableQualityInfo.FULL_QUALITY, 0));
        // A still image gives the controller no Animatable.
        assertNull(controller.getAnimatable());
        assertFalse(animation.isRunning());

        // Detaching releases the first image, so the same controller can be initialized with a new
        // request.
        controller.onDetach();
        show(new AnimatedImage());
        assertTrue(animation.isRunning());
    }
}
