/*
 * A pipeline drawee controller that starts animations by itself. The constructor passes every
 * argument straight to the parent. Each initialize call also runs the parent's initialize and then
 * attaches one shared listener. That listener starts the Animatable once the final image has been
 * set.
 */
package com.pelrizo.gameshell.common.image;

import android.content.res.Resources;
import android.graphics.drawable.Animatable;

import com.facebook.cache.common.CacheKey;
import com.facebook.common.internal.ImmutableList;
import com.facebook.common.internal.Supplier;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.info.ImageOriginListener;
import com.facebook.drawee.components.DeferredReleaser;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.cache.MemoryCache;
import com.facebook.imagepipeline.drawable.DrawableFactory;
import com.facebook.imagepipeline.image.CloseableImage;

import java.util.concurrent.Executor;

public final class AnimatedDraweeController extends PipelineDraweeController
{
	/**
	 * A single static listener serves every controller; it holds no per-controller state.
	 */
	private static final BaseControllerListener<Object> startAnimListener = new BaseControllerListener<Object>()
	{
		@Override
		public void
		onFinalImageSet(String id, Object imageInfo, Animatable animatable)
		{
			// A null animatable is skipped, so nothing is started for it.
			if (animatable != null)
				animatable.start();
		}
	};

	public AnimatedDraweeController(
		Resources resources,
		DeferredReleaser deferredReleaser,
		DrawableFactory animatedDrawableFactory,
		Executor uiThreadExecutor,
		MemoryCache<CacheKey, CloseableImage> memoryCache,
		ImmutableList<DrawableFactory> drawableFactories
	) {
		super(
			resources,
			deferredReleaser,
			animatedDrawableFactory,
			uiThreadExecutor,
			memoryCache,
			drawableFactories
		);
	}

	@Override
	public void initialize(
		Supplier<DataSource<CloseableReference<CloseableImage>>> dataSourceSupplier,
		String id,
		CacheKey cacheKey,
		Object callerContext,
		ImmutableList<DrawableFactory> drawableFactories,
		ImageOriginListener imageOriginListener
	) {
		super.initialize(
			dataSourceSupplier,
			id,
			cacheKey,
			callerContext,
			drawableFactories,
			imageOriginListener
		);

		// Added after super.initialize, so the listener is attached again on each initialize call
		// when the controller is reused.
		addControllerListener(startAnimListener);
	}
}
