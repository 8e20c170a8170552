package unnamed;

import kotlin.jvm.internal.Ref;

import kotlin.jvm.internal.Intrinsics;
import com.tapsdk.tapad.group.ads.DirichletBannerAd;
import kotlin.jvm.internal.Intrinsics;

/**
 * Callback handler for Banner ad interaction events.
 */
public final class BannerInteractionHandler
        implements DirichletBannerAd.BannerInteractionListener
{
   public final Ref.ObjectRef holder;
   public final long requestId;

   /**
    * Captures the holder and the request id.
    */
   public BannerInteractionHandler(Ref.ObjectRef holder, long requestId)
   {
      this.holder = holder;
      this.requestId = requestId;
   }

   @Override
   public final void onAdShow()
   {
   }

   @Override
   public final void onAdClick()
   {
   }

   /**
    * Ad close callback; posts a close task to the loader kept by the holder.
    */
   @Override
   public final void onAdClose()
   {
      AdLoader2 loader;
      Object target = this.holder.element;
      // holder.element must already hold the AdLoader2. BannerAdImpl sets it right after building
      // the loader.
      if (target == null) {
         Intrinsics.throwUninitializedPropertyAccessException("created");
         throw null;
      }
      loader = (AdLoader2) target;
      // The close task carries this handler's requestId.
      loader.runOnMain(new AdClosedTask(loader,
              this.requestId, 2));
   }
}
