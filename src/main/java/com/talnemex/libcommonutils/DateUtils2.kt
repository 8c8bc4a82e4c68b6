package com.talnemex.libcommonutils

import android.os.SystemClock
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Dates of the API (ISO 8601 strings) and, as an instance, an SNTP client that reads the time of
 * an NTP server: after a successful [requestTime], [getNtpTime] is the server time at the moment
 * [getNtpTimeReference] (elapsedRealtime) was taken.
 */
class DateUtils2 {
    private var ntpTime = 0L
    private var ntpTimeReference = 0L

    fun getNtpTime(): Long = ntpTime

    fun getNtpTimeReference(): Long = ntpTimeReference

    /** Asks [host] for the time over UDP; false when no valid answer came within [timeout] ms. */
    fun requestTime(host: String, timeout: Int): Boolean = try {
        DatagramSocket().use { socket ->
            socket.soTimeout = timeout
            val address = InetAddress.getByName(host)
            val buffer = ByteArray(NTP_PACKET_SIZE)
            buffer[0] = (NTP_MODE_CLIENT or (NTP_VERSION shl 3)).toByte()

            val requestTime = System.currentTimeMillis()
            val requestTicks = SystemClock.elapsedRealtime()
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime)
            socket.send(DatagramPacket(buffer, buffer.size, address, NTP_PORT))

            val response = DatagramPacket(buffer, buffer.size)
            socket.receive(response)
            val responseTicks = SystemClock.elapsedRealtime()
            val responseTime = requestTime + (responseTicks - requestTicks)

            val originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET)
            val receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET)
            val transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET)
            val clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2

            ntpTime = responseTime + clockOffset
            ntpTimeReference = responseTicks
            true
        }
    } catch (e: Exception) {
        false
    }

    private fun read32(buffer: ByteArray, offset: Int): Long =
        (0 until 4).fold(0L) { value, i -> (value shl 8) or (buffer[offset + i].toLong() and 0xFF) }

    private fun readTimeStamp(buffer: ByteArray, offset: Int): Long {
        val seconds = read32(buffer, offset)
        val fraction = read32(buffer, offset + 4)
        return (seconds - OFFSET_1900_TO_1970) * 1000 + fraction * 1000L / 0x100000000L
    }

    private fun writeTimeStamp(buffer: ByteArray, offset: Int, time: Long) {
        val seconds = time / 1000L + OFFSET_1900_TO_1970
        val fraction = (time % 1000L) * 0x100000000L / 1000L
        for (i in 0 until 4) {
            buffer[offset + i] = (seconds shr (24 - 8 * i)).toByte()
            buffer[offset + 4 + i] = (fraction shr (24 - 8 * i)).toByte()
        }
    }

    companion object {
        private const val NTP_PORT = 123
        private const val NTP_PACKET_SIZE = 48
        private const val NTP_MODE_CLIENT = 3
        private const val NTP_VERSION = 3
        private const val ORIGINATE_TIME_OFFSET = 24
        private const val RECEIVE_TIME_OFFSET = 32
        private const val TRANSMIT_TIME_OFFSET = 40
        private const val OFFSET_1900_TO_1970 = (365L * 70L + 17L) * 24L * 60L * 60L

        /** ISO 8601 forms the API sends: with milliseconds, without them, and date only. */
        private val PARSE_PATTERNS = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mmXXX",
            "yyyy-MM-dd"
        )

        private fun utcFormat(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }

        /** Null for a null, blank or unparseable string. */
        @JvmStatic
        fun parseDateString(value: String?): Date? {
            if (value.isNullOrBlank()) return null
            for (pattern in PARSE_PATTERNS) {
                try {
                    return utcFormat(pattern).parse(value)
                } catch (e: ParseException) {
                    // next pattern
                }
            }
            return null
        }

        /** Like [parseDateString], but a missing or unparseable date throws ParseException. */
        @JvmStatic
        fun parseDate(value: String?): Date =
            parseDateString(value) ?: throw ParseException("Unparseable date: \"$value\"", 0)

        /** The calendar day of [date] as yyyy-MM-dd. */
        @JvmStatic
        fun formatDate(date: Date): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date)
    }
}
