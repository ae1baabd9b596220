package aleksandar.mydiary.GlidePackage;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * The entry point for the app's image loads: {@link Glide}'s static calls, typed to hand back
 * {@link GlideRequests}.
 */
public final class GlideApp {
  private GlideApp() {
  }

  /**
   * @see Glide#get(Context)
   */
  @NonNull
  public static Glide get(@NonNull Context context) {
    return Glide.get(context);
  }

  /**
   * Glide builds its request managers through the factory of
   * com.bumptech.glide.GeneratedAppGlideModuleImpl, so the one it hands back is a GlideRequests.
   *
   * @see Glide#with(Context)
   */
  @NonNull
  public static GlideRequests with(@NonNull Context context) {
    return (GlideRequests) Glide.with(context);
  }
}
