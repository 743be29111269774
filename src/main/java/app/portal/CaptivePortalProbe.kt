/*
 * Builds `settings` shell command strings for the global captive portal settings, turns a
 * configured portal value into a probe URL, fetches that URL and maps its status code and latency
 * to display colors. The mode and HTTPS flag decide which setting is read or deleted and how the
 * URL is built. Modes 1 and 2 use the portal server setting; other modes use the HTTP or HTTPS URL
 * setting. The class keeps no state between calls.
 */
package app.portal

import android.graphics.Color
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.regex.Pattern

class CaptivePortalProbe {

    /**
     * Each list holds detection_enabled first and mode second, so the same index means the same
     * setting in the get, delete and put lists.
     */
    val getCommands = listOf(
        "settings get global captive_portal_detection_enabled",
        "settings get global captive_portal_mode"
    )
    val deleteCommands = listOf(
        "settings delete global captive_portal_detection_enabled",
        "settings delete global captive_portal_mode"
    )
    /**
     * Put strings end in a space so the caller can append the value, for example putCommands[1] +
     * "1".
     */
    val putCommands = listOf(
        "settings put global captive_portal_detection_enabled ",
        "settings put global captive_portal_mode "
    )

    @JvmField
    val getUseHttpsCommand = "settings get global captive_portal_use_https"
    @JvmField
    val deleteUseHttpsCommand = "settings delete global captive_portal_use_https"
    @JvmField
    val putUseHttpsCommand = "settings put global captive_portal_use_https "

    val getServerCommand = "settings get global captive_portal_server"
    val deleteServerCommand = "settings delete global captive_portal_server"
    @JvmField
    val putServerCommand = "settings put global captive_portal_server "

    val getHttpUrlCommand = "settings get global captive_portal_http_url"
    val getHttpsUrlCommand = "settings get global captive_portal_https_url"
    val deleteHttpUrlCommand = "settings delete global captive_portal_http_url"
    val deleteHttpsUrlCommand = "settings delete global captive_portal_https_url"
    @JvmField
    val putHttpUrlCommand = "settings put global captive_portal_http_url "
    @JvmField
    val putHttpsUrlCommand = "settings put global captive_portal_https_url "

    fun isNotPortalMode(captivePortalMode: Int): Boolean {
        return captivePortalMode != 1
    }

    // Modes 1 and 2 work on the portal server setting, all others on the URL settings
    fun selectDeleteCommand(captivePortalMode: Int, useHttps: Boolean): String {
        return when (captivePortalMode) {
            1, 2 -> deleteServerCommand
            else -> if (useHttps) {
                deleteHttpsUrlCommand
            } else {
                deleteHttpUrlCommand
            }
        }
    }

    fun selectGetCommand(captivePortalMode: Int, useHttps: Boolean): String {
        return when (captivePortalMode) {
            1, 2 -> getServerCommand
            else -> if (useHttps) {
                getHttpsUrlCommand
            } else {
                getHttpUrlCommand
            }
        }
    }

    fun buildProbeUrl(captivePortalMode: Int, portalServer: String, useHttps: Boolean): String {
        val base = normalizeUrl(portalServer, false)
        return when (captivePortalMode) {
            1, 2 -> normalizeUrl(base, true)
            else -> if (useHttps) {
                "https://$base"
            } else {
                "http://$base"
            }
        }
    }

    /**
     * The scheme pattern is not anchored, so every match in the string is removed; the
     * generate_204 suffix is removed only at the very end.
     */
    fun normalizeUrl(originalUrl: String, stripGenerate204: Boolean): String {
        val protocolPattern = Pattern.compile("[a-zA-z]+://")
        val generate204Pattern = Pattern.compile("/generate_204$")
        var url = protocolPattern.matcher(originalUrl).replaceAll("")
        if (stripGenerate204) {
            url = generate204Pattern.matcher(url).replaceAll("")
        }
        return url
    }

    /**
     * No exception is caught here, so timeouts and connection failures reach the caller. With
     * HttpURLConnection, reading inputStream throws for error statuses, so those codes also
     * surface as exceptions and are not returned.
     */
    fun fetchStatusCode(portalUrl: String): Int {
        var inputStream: InputStream? = null
        return try {
            val connection = URL(portalUrl).openConnection() as HttpURLConnection
            // The connect timeout is 2 s and the read timeout is 1 s.
            connection.readTimeout = 1000
            connection.connectTimeout = 2000
            connection.requestMethod = "GET"
            connection.doInput = true
            connection.doOutput = true
            connection.connect()
            inputStream = connection.inputStream
            connection.responseCode
        } finally {
            inputStream?.close()
        }
    }

    /**
     * 204 gives green, 200 gives yellow, and every other code gives red.
     */
    fun statusColor(statusCode: Int): Int {
        return Color.parseColor(
            when (statusCode) {
                200 -> "#FFCB23"
                204 -> "#1CD500"
                else -> "#FF0000"
            }
        )
    }

    /**
     * The latency is compared after conversion to Int: below 80 gives green, 80 to 220 inclusive
     * gives yellow, and anything higher gives red, as does 9999, which is checked first.
     */
    fun latencyColor(responseTime: Long): Int {
        val latencyMs = responseTime.toInt()
        return Color.parseColor(
            when {
                latencyMs == 9999 -> "#FF0000"
                latencyMs < 80 -> "#1CD500"
                latencyMs in 80..220 -> "#FFCB23"
                else -> "#FF0000"
            }
        )
    }
}
