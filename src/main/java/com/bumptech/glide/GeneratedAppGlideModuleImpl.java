package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

import aleksandar.mydiary.GlidePackage.GlideRequests;

/**
 * Glide loads this class by name through its no-argument constructor. The app has no
 * AppGlideModule of its own, so nothing is applied or registered beyond Glide's defaults; what
 * this module adds is the factory that makes every request manager a {@link GlideRequests}.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

  GeneratedAppGlideModuleImpl() {
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return false;
  }

  @Override
  @NonNull
  public Set<Class<?>> getExcludedModuleClasses() {
    return Collections.emptySet();
  }

  @Override
  @NonNull
  GeneratedRequestManagerFactory getRequestManagerFactory() {
    return new GeneratedRequestManagerFactory();
  }

  /**
   * Builds the request managers Glide hands out.
   */
  static final class GeneratedRequestManagerFactory
      implements RequestManagerRetriever.RequestManagerFactory {
    @Override
    @NonNull
    public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
      return new GlideRequests(glide, lifecycle, treeNode, context);
    }
  }
}
