/*
 * Immutable session identity made of four required strings plus a runtime family;
 * withRuntimeFamily builds a copy that differs only in the family, and equals, hashCode and
 * toString cover all five fields.
 */
package unnamed;

public final class SessionMeta {
   public final String contentGameId;
   public final String runtimeAppId;
   public final RuntimeFamily runtimeFamily;
   public final String identityKey;
   public final String resumeFingerprint;

   /**
    * Each of the four strings is rejected when null through Checks.checkParameterNotNull before
    * any field is set, but runtimeFamily is not checked and may be null.
    */
   public SessionMeta(String contentGameId, String runtimeAppId, RuntimeFamily runtimeFamily, String identityKey, String resumeFingerprint) {
      Checks.checkParameterNotNull(contentGameId, "contentGameId");
      Checks.checkParameterNotNull(runtimeAppId, "runtimeAppId");
      Checks.checkParameterNotNull(identityKey, "identityKey");
      Checks.checkParameterNotNull(resumeFingerprint, "resumeFingerprint");
      this.contentGameId = contentGameId;
      this.runtimeAppId = runtimeAppId;
      this.runtimeFamily = runtimeFamily;
      this.identityKey = identityKey;
      this.resumeFingerprint = resumeFingerprint;
   }

   /**
    * Returns a new instance instead of changing source, so existing holders keep the old family,
    * and the same null checks run again on the copied strings.
    */
   public static SessionMeta withRuntimeFamily(SessionMeta source, RuntimeFamily runtimeFamily) {
      String contentGameId = source.contentGameId;
      String runtimeAppId = source.runtimeAppId;
      String identityKey = source.identityKey;
      String resumeFingerprint = source.resumeFingerprint;
      Checks.checkParameterNotNull(contentGameId, "contentGameId");
      Checks.checkParameterNotNull(runtimeAppId, "runtimeAppId");
      Checks.checkParameterNotNull(identityKey, "identityKey");
      Checks.checkParameterNotNull(resumeFingerprint, "resumeFingerprint");
      return new SessionMeta(contentGameId, runtimeAppId, runtimeFamily, identityKey, resumeFingerprint);
   }

   public final String getContentGameId() {
      return this.contentGameId;
   }

   public final RuntimeFamily getRuntimeFamily() {
      return this.runtimeFamily;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof SessionMeta)) {
         return false;
      } else {
         SessionMeta meta = (SessionMeta)other;
         // The strings go through Checks.areEqual, but runtimeFamily is compared by reference with
         // !=, so two families match only when they are the same object.
         if (!Checks.areEqual(this.contentGameId, meta.contentGameId)) {
            return false;
         } else if (!Checks.areEqual(this.runtimeAppId, meta.runtimeAppId)) {
            return false;
         } else if (this.runtimeFamily != meta.runtimeFamily) {
            return false;
         } else if (!Checks.areEqual(this.identityKey, meta.identityKey)) {
            return false;
         } else {
            return Checks.areEqual(this.resumeFingerprint, meta.resumeFingerprint);
         }
      }
   }

   @Override
   public final int hashCode() {
      // contentGameId and resumeFingerprint call hashCode directly, relying on the constructor's
      // null checks, while a null runtimeFamily counts as 0.
      int hash = this.contentGameId.hashCode() * 31;
      hash = MiscUtils.hashMix(this.runtimeAppId, hash, 31);
      hash = ((this.runtimeFamily == null ? 0 : this.runtimeFamily.hashCode()) + hash) * 31;
      hash = MiscUtils.hashMix(this.identityKey, hash, 31);
      return this.resumeFingerprint.hashCode() + hash;
   }

   @Override
   public final String toString() {
      StringBuilder builder = MiscUtils.newBuilderFive("SessionMeta(contentGameId=", this.contentGameId, ", runtimeAppId=", this.runtimeAppId, ", runtimeFamily=");
      builder.append(this.runtimeFamily);
      builder.append(", identityKey=");
      builder.append(this.identityKey);
      builder.append(", resumeFingerprint=");
      return CodeUtils.appendTwo(builder, this.resumeFingerprint, ")");
   }
}
