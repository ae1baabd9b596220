package aleksandar.mydiary.GlidePackage;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.request.RequestOptions;

/**
 * {@link RequestOptions} whose setters return GlideOptions. The base setters return this (or a
 * clone, which keeps the class), so each cast only narrows the type.
 */
@SuppressWarnings("unused")
public final class GlideOptions extends RequestOptions implements Cloneable {

  /**
   * @see RequestOptions#signature(Key)
   */
  @Override
  @NonNull
  @CheckResult
  public final GlideOptions signature(@NonNull Key arg0) {
    return (GlideOptions) super.signature(arg0);
  }

  /**
   * @see RequestOptions#apply(RequestOptions)
   */
  @Override
  @NonNull
  @CheckResult
  public final GlideOptions apply(@NonNull RequestOptions arg0) {
    return (GlideOptions) super.apply(arg0);
  }
}
