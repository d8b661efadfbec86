/*
 * The application class publishes itself through a companion property as soon as onCreate runs. It
 * then installs a process-wide default SSL socket factory for HttpsURLConnection. That factory
 * comes from a TLS context whose single trust manager forwards issuer, client and server checks to
 * the platform's default X509 trust manager.
 */
package com.obvizo.shopcompanionapp.application

import android.app.Application
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.cert.X509Certificate
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class GBApplication: Application() {

	companion object {
        const val WEBZINE_ID = "webzineId"
        const val SHARED_PREFERENCES = "CompanionShPreferences"
        
		/**
		 * Reading this before onCreate has run throws UninitializedPropertyAccessException.
		 */
		lateinit var applicationObj : GBApplication
	}

	override fun onCreate() {
		super.onCreate()
		applicationObj = this
		trustCertificate()
	}

	@Throws(NoSuchAlgorithmException::class, KeyManagementException::class)
	private fun trustCertificate() {
		val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
		// Passing a null KeyStore makes the factory use the system's default trust store.
		trustManagerFactory.init(null as KeyStore?)
		// first() throws NoSuchElementException if the factory yields no X509TrustManager.
		val defaultTrustManager = trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first()
		// Certificate checks are delegated to the platform's default trust manager
		val trustManagers = arrayOf<TrustManager>(
			object : X509TrustManager {
				override fun getAcceptedIssuers(): Array<X509Certificate> {
					return defaultTrustManager.acceptedIssuers
				}
				override fun checkClientTrusted(
					certs: Array<X509Certificate>, authType: String
				) {
					defaultTrustManager.checkClientTrusted(certs, authType)
				}

				override fun checkServerTrusted(
					certs: Array<X509Certificate>, authType: String
				) {
					defaultTrustManager.checkServerTrusted(certs, authType)
				}
			}
		)
		val sc = SSLContext.getInstance("TLS")
		sc.init(null, trustManagers, null)
		// This affects only HttpsURLConnection instances created after this call, in this whole
		// process.
		HttpsURLConnection.setDefaultSSLSocketFactory(sc.socketFactory)
	}
}
