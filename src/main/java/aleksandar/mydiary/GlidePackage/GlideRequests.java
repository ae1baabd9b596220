/*
 * Wraps Glide's RequestManager so that every request it hands out is typed as GlideRequest and its
 * default options are kept as GlideOptions. Callers can then chain the app's own request methods
 * without casting. Only as() builds a GlideRequest itself, from the inherited glide and context
 * fields. The other asX, load and download methods call the base class and narrow its result.
 * Those casts hold because the base class builds its requests through as(), which is overridden
 * here.
 */
package aleksandar.mydiary.GlidePackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * {@link RequestManager} that returns {@link GlideRequest}s and applies {@link GlideOptions}.
 */
public class GlideRequests extends RequestManager {

  /**
   * Hands all four collaborators to RequestManager unchanged; the lifecycle decides when this
   * manager's requests are paused, resumed or cleared.
   */
  @SuppressWarnings("WeakerAccess")
  public GlideRequests(
      @NonNull Glide glide,
      @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode,
      @NonNull Context context) {
    super(glide, lifecycle, treeNode, context);
  }

  @NonNull
  @Override
  @CheckResult
  public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
    // Every request this manager produces starts here, so the casts in the methods below depend on
    // this returning a GlideRequest.
    return new GlideRequest<>(glide, this, resourceClass, context);
  }

  @NonNull
  @Override
  public GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
    // The base method returns this manager, so the cast only restores the subclass type for
    // chained calls.
    return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
  }

  @NonNull
  @Override
  public GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
    return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<Bitmap> asBitmap() {
    return (GlideRequest<Bitmap>) super.asBitmap();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<GifDrawable> asGif() {
    return (GlideRequest<GifDrawable>) super.asGif();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<Drawable> asDrawable() {
    return (GlideRequest<Drawable>) super.asDrawable();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
    return (GlideRequest<Drawable>) super.load(bitmap);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
    return (GlideRequest<Drawable>) super.load(drawable);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<Drawable> load(@Nullable String string) {
    return (GlideRequest<Drawable>) super.load(string);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<Drawable> load(@Nullable Uri uri) {
    return (GlideRequest<Drawable>) super.load(uri);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<Drawable> load(@Nullable File file) {
    return (GlideRequest<Drawable>) super.load(file);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<Drawable> load(@Nullable Integer resourceId) {
    return (GlideRequest<Drawable>) super.load(resourceId);
  }

  @Deprecated
  @Override
  @CheckResult
  public GlideRequest<Drawable> load(@Nullable URL url) {
    // Kept only to narrow the deprecated URL overload of the base class.
    return (GlideRequest<Drawable>) super.load(url);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<Drawable> load(@Nullable byte[] model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<Drawable> load(@Nullable Object model) {
    // Fallback overload for any model type without a dedicated method above, such as a custom
    // model class.
    return (GlideRequest<Drawable>) super.load(model);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<File> downloadOnly() {
    // Unlike download(Object), this applies to a model given later with load() on the returned
    // request.
    return (GlideRequest<File>) super.downloadOnly();
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<File> download(@Nullable Object model) {
    return (GlideRequest<File>) super.download(model);
  }

  @NonNull
  @Override
  @CheckResult
  public GlideRequest<File> asFile() {
    return (GlideRequest<File>) super.asFile();
  }

  @Override
  protected void setRequestOptions(@NonNull RequestOptions toSet) {
    // Defaults are stored as GlideOptions in every case: a GlideOptions is passed through as is,
    // and a plain RequestOptions is copied into a fresh GlideOptions with apply() first.
    if (toSet instanceof GlideOptions) {
      super.setRequestOptions(toSet);
    } else {
      // Wrap plain RequestOptions into GlideOptions.
      super.setRequestOptions(new GlideOptions().apply(toSet));
    }
  }
}
