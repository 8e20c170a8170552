/*
 * Finds the trusted root for a certificate by calling a reflected lookup method on a wrapped
 * X509TrustManager and taking the certificate of the TrustAnchor it returns. Instances with the
 * same manager and method are equal and hash alike.
 */
package unnamed

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.security.cert.TrustAnchor
import java.security.cert.X509Certificate

import javax.net.ssl.X509TrustManager

/**
 * 自定义信任根索引（用于 SSL 证书验证）。
 * 封装标准的 X509TrustManager 和反射获取的 findByIssuerAndSignatureMethod。
 * 提供基于证书颁发机构的信任根查找功能。
 */
class CustomTrustRootIndex(
    val trustManager: X509TrustManager,
    val findByIssuerAndSignatureMethod: Method,
) : yz3 {

    /**
     * 查找给定证书的信任根证书。
     * 通过反射调用 TrustManager 的 findByIssuerAndSignatureMethod 方法。
     *
     * @param certificate 需要查找信任根的证书
     * @return 找到的信任根证书，找不到返回 null
     */
    override fun a(certificate: X509Certificate): X509Certificate? {
        return try {
            // An InvocationTargetException from the lookup gives null, meaning no root was found,
            // while an IllegalAccessException is turned into an AssertionError.
            val trustAnchor = findByIssuerAndSignatureMethod.invoke(trustManager, certificate) as TrustAnchor
            trustAnchor.getTrustedCert()
        } catch (e: IllegalAccessException) {
            throw AssertionError("unable to get issues and signature", e)
        } catch (e: InvocationTargetException) {
            null
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CustomTrustRootIndex) return false
        if (trustManager != other.trustManager) return false
        if (findByIssuerAndSignatureMethod != other.findByIssuerAndSignatureMethod) return false
        return true
    }

    override fun hashCode(): Int {
        var result = trustManager.hashCode()
        // Combines both fields with the usual 31 multiplier, covering the same fields that equals
        // compares.
        result = 31 * result + findByIssuerAndSignatureMethod.hashCode()
        return result
    }

    override fun toString(): String {
        return "CustomTrustRootIndex(trustManager=$trustManager, findByIssuerAndSignatureMethod=$findByIssuerAndSignatureMethod)"
    }
}
