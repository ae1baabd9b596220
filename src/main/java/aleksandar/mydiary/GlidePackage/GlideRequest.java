package aleksandar.mydiary.GlidePackage;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;

/**
 * {@link RequestBuilder} that returns GlideRequest and applies option setters through
 * {@link GlideOptions}.
 */
@SuppressWarnings({
    "unused",
    "deprecation"
})
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

  GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * The options are edited in place unless they are the request manager's defaults, which
   * getMutableOptions clones first. Options that are not yet GlideOptions are copied into one.
   *
   * @see GlideOptions#signature(Key)
   */
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> signature(@NonNull Key arg0) {
    if (getMutableOptions() instanceof GlideOptions) {
      this.requestOptions = ((GlideOptions) getMutableOptions()).signature(arg0);
    } else {
      this.requestOptions = new GlideOptions().apply(this.requestOptions).signature(arg0);
    }
    return this;
  }

  /**
   * The base method returns this, so the cast only narrows the type for chaining.
   */
  @Override
  @NonNull
  @CheckResult
  public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
    return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
  }
}
