/*
 * Value pair of a canonical host name and one resolved InetAddress. The constructor rejects null
 * arguments and any host name that HostnameUtil.toCanonicalHost cannot canonicalise. Equality,
 * hash and text form all use the canonical host together with the address.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import java.net.InetAddress;

public final class HostAddress {
   public final InetAddress address;
   public final String host;

   public HostAddress(String hostname, InetAddress address) {
      Intrinsics.checkNotNullParameter(hostname, "hostname");
      Intrinsics.checkNotNullParameter(address, "address");
      this.address = address;
      // Two host spellings with the same canonical form therefore compare equal for the same
      // address.
      String host = HostnameUtil.toCanonicalHost(hostname);
      if (host != null) {
         this.host = host;
      } else {
         throw new IllegalArgumentException("unexpected hostname: " + hostname);
      }
   }

   public final InetAddress getAddress() {
      return this.address;
   }

   public final String getHost() {
      return this.host;
   }

   @Override
   public final boolean equals(Object o) {
      boolean equal = false;
      if (o instanceof HostAddress) {
         HostAddress other = (HostAddress)o;
         if (Intrinsics.areEqual(other.host, this.host) && Intrinsics.areEqual(other.address, this.address)) {
            equal = true;
         }
      }

      return equal;
   }

   @Override
   public final int hashCode() {
      // Usual 31-multiplier combination over the same two fields that equals compares, so equal
      // pairs hash alike.
      return this.host.hashCode() * 31 + this.address.hashCode();
   }

   @Override
   public final String toString() {
      // Prints the host, a slash, then the numeric text from getHostAddress.
      StringBuilder builder = new StringBuilder();
      builder.append(this.host);
      builder.append('/');
      builder.append(this.address.getHostAddress());
      return builder.toString();
   }
}
