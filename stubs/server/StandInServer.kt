/*
 * Stand-in for the app's servers, which cannot be had here: one small HTTP server (the JDK's
 * com.sun.net.httpserver) on loopback, on the port(s) of the base-URL settings
 * (R.array.api_base_urls). Sign-in is a plain stand-in: "sending" an SMS writes the code down (and
 * prints it) and login accepts that code for that phone, answering a token. Feedback is kept as it
 * is received. Photo translation and the photo tools' effects are plain stand-ins as well: they
 * hand the uploaded image back as the translated one, or as the effect. The solar terms come from
 * the data file solar_terms.txt beside this one (their names, in order from 小寒, and texts); their
 * dates are computed for this year (China time). The online
 * songs are the ring files it serves: one-second tones of a scale that it writes itself, listed a
 * page at a time, each with the times it was fetched. Its data are files in a temp folder, so every
 * copy of this class in the JVM (Robolectric may load one per sandbox) sees the same data.
 */
package server

import android.content.Context
import com.gm.alarm.cutesound.R
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.io.File
import java.net.BindException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.Properties
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.math.sin

object StandInServer {
    private val dir = File(System.getProperty("java.io.tmpdir"), "cutesound-stand-in").apply { mkdirs() }
    private val servers = HashMap<Int, HttpServer>()
    private val random = SecureRandom()
    private val rings = File(dir, "rings").apply { mkdirs() }

    // One handler per path; each computes its JSON answer from the request and the data files.
    private val handlers: Map<String, (HttpExchange, ByteArray) -> String> = mapOf(
        "/sms" to ::sms,
        "/login" to ::login,
        "/feedback" to ::feedback,
        "/token" to ::token,
        "/translate" to ::translate,
        "/jieqi/query" to ::jieqiList,
        "/jieqi/detail" to ::jieqiDetail,
        "/songs" to ::songs,
        "/cartoon" to ::cartoon
    )

    /** Starts serving on each port the settings name; a port already served is left as it is. */
    @Synchronized
    fun start(context: Context) {
        // The scale C4..C6, two octaves of white keys
        for (i in 0 until 15) {
            val file = File(rings, "%02d-%s%d.wav".format(i + 1, "CDEFGAB"[i % 7], 4 + i / 7))
            if (!file.exists()) tone(file, 261.63 * Math.pow(2.0, (intArrayOf(0, 2, 4, 5, 7, 9, 11)[i % 7] + 12 * (i / 7)) / 12.0))
        }
        for (url in context.resources.getStringArray(R.array.api_base_urls)) {
            val port = URI(url).port
            if (port in servers) continue
            val server = try {
                HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            } catch (e: BindException) {
                continue
            }
            handlers.forEach { (path, handler) ->
                server.createContext(path) { exchange ->
                    val answer = handler(exchange, exchange.requestBody.readBytes()).toByteArray()
                    exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
                    exchange.sendResponseHeaders(200, answer.size.toLong())
                    exchange.responseBody.use { it.write(answer) }
                }
            }
            server.createContext("/ring/") { exchange ->
                val file = File(rings, exchange.requestURI.path.substringAfterLast('/'))
                if (!file.isFile) {
                    exchange.sendResponseHeaders(404, -1)
                    exchange.close()
                    return@createContext
                }
                val listens = listens()
                listens.setProperty(file.name, (listens.getProperty(file.name, "0").toInt() + 1).toString())
                File(dir, "listens.properties").writer().use { listens.store(it, null) }
                exchange.responseHeaders.add("Content-Type", "audio/wav")
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.use { file.inputStream().use { input -> input.copyTo(it) } }
            }
            server.start()
            servers[port] = server
        }
    }

    /** The code last sent to [phone], as the phone would receive it. */
    fun sentCode(phone: String): String? = codes().getProperty(phone)

    private fun sms(exchange: HttpExchange, body: ByteArray): String {
        val phone = form(String(body))["phone"].orEmpty()
        val code = "%06d".format(random.nextInt(1000000))
        val codes = codes()
        codes.setProperty(phone, code)
        File(dir, "sms.properties").writer().use { codes.store(it, null) }
        println("Stand-in SMS to $phone: $code")
        return reply(200, "验证码已发送", quote(phone))
    }

    private fun login(exchange: HttpExchange, body: ByteArray): String {
        val fields = form(String(body))
        if (fields["code"] == null || fields["code"] != sentCode(fields["phone"].orEmpty())) {
            return reply(400, "验证码错误")
        }
        return reply(200, "登录成功", "{\"token\":${quote(UUID.randomUUID().toString())}}")
    }

    private fun feedback(exchange: HttpExchange, body: ByteArray): String {
        val file = File(dir, "feedback.txt")
        file.appendText(String(body).replace('\n', ' ') + "\n")
        return reply(200, "感谢您的反馈", quote(file.readLines().size.toString()))
    }

    private fun token(exchange: HttpExchange, body: ByteArray): String {
        val token = UUID.randomUUID().toString()
        File(dir, "tokens.txt").appendText(token + "\n")
        return "{\"access_token\":${quote(token)}}"
    }

    private fun translate(exchange: HttpExchange, body: ByteArray): String {
        val tokens = File(dir, "tokens.txt").takeIf { it.exists() }?.readLines().orEmpty()
        if (form(exchange.requestURI.rawQuery)["access_token"] !in tokens) {
            return reply(401, "access token 无效")
        }
        val image = parts(exchange.requestHeaders.getFirst("Content-Type").orEmpty(), body)["image"]
        if (image == null || ImageIO.read(ByteArrayInputStream(image)) == null) {
            return reply(400, "无法识别的图片")
        }
        return reply(0, "翻译成功", "{\"pasteImg\":${quote(Base64.getEncoder().encodeToString(image))}}")
    }

    // The solar terms from 小寒 on, one line each: name|introduction|origin|customs.
    private val terms by lazy {
        StandInServer::class.java.getResourceAsStream("solar_terms.txt")!!.bufferedReader().readLines()
            .filter { it.isNotBlank() }.map { it.split('|') }
    }
    private val china = ZoneOffset.ofHours(8)

    private fun jieqiList(exchange: HttpExchange, body: ByteArray): String {
        val year = LocalDate.now(china).year
        val rows = terms.indices.joinToString(",") { i ->
            "{\"jieqiid\":${i + 1},\"name\":${quote(terms[i][0])},\"date\":\"${termDate(year, i)}\"}"
        }
        return jieqiReply("ok", "{\"list\":[$rows]}")
    }

    private fun jieqiDetail(exchange: HttpExchange, body: ByteArray): String {
        val year = LocalDate.now(china).year
        val id = form(exchange.requestURI.rawQuery)["jieqiid"]?.toIntOrNull()
        if (id == null || id !in 1..terms.size) return jieqiReply("节气不存在")
        val (name, jianjie, youlai, xisu) = terms[id - 1].map(::quote)
        val date = termDate(year, id - 1).format(DateTimeFormatter.ofPattern("MM.dd"))
        return jieqiReply("ok", "{\"name\":$name,\"date\":\"$date\",\"jianjie\":$jianjie,\"youlai\":$youlai,\"xisu\":$xisu}")
    }

    private fun jieqiReply(msg: String, result: String = "null") = "{\"msg\":${quote(msg)},\"result\":$result}"

    // The day in China on which the sun's apparent longitude reaches the [index]th term's, 285° (小寒)
    // + 15° a term, found by Newton steps from an estimate.
    private fun termDate(year: Int, index: Int): LocalDate {
        val target = (285.0 + 15 * index) % 360
        var jd = LocalDate.of(year, 1, 6).toEpochDay() + 2440587.5 + index * 365.2422 / 24
        repeat(5) { jd += ((target - sunLongitude(jd) + 540) % 360 - 180) * 365.2422 / 360 }
        return Instant.ofEpochMilli(((jd - 2440587.5) * 86400000).toLong()).atZone(china).toLocalDate()
    }

    // The sun's apparent longitude in degrees at Julian day [jd], by the low-precision formulas of Meeus,
    // Astronomical Algorithms, ch. 25 (within about 0.01°, some minutes of time).
    private fun sunLongitude(jd: Double): Double {
        val t = (jd - 2451545.0) / 36525
        val m = Math.toRadians(357.52911 + 35999.05029 * t - 0.0001537 * t * t)
        val center = (1.914602 - 0.004817 * t - 0.000014 * t * t) * sin(m) +
            (0.019993 - 0.000101 * t) * sin(2 * m) + 0.000289 * sin(3 * m)
        val omega = Math.toRadians(125.04 - 1934.136 * t)
        val longitude = 280.46646 + 36000.76983 * t + 0.0003032 * t * t + center - 0.00569 - 0.00478 * sin(omega)
        return (longitude % 360 + 360) % 360
    }

    // Ten songs a page, page 0 first; a page past the end is empty
    private fun songs(exchange: HttpExchange, body: ByteArray): String {
        val page = form(exchange.requestURI.rawQuery)["page"]?.toIntOrNull() ?: 0
        val listens = listens()
        val base = "http://" + exchange.requestHeaders.getFirst("Host") + "/ring/"
        val songs = rings.listFiles().orEmpty().sorted().drop(page * 10).take(10).joinToString(",") {
            "{\"title\":${quote(it.nameWithoutExtension.substringAfter('-') + " 铃声")},\"singer\":\"萌音\"," +
                "\"duration\":${(it.length() - 44) / 16000},\"listencount\":${quote(listens.getProperty(it.name, "0"))}," +
                "\"url\":${quote(base + it.name)}}"
        }
        return reply(200, "ok", "[$songs]")
    }

    // A one-second tone of [hz] as a WAV file: 8 kHz, 16-bit mono
    private fun tone(file: File, hz: Double) {
        val wav = ByteBuffer.allocate(44 + 16000).order(ByteOrder.LITTLE_ENDIAN)
        wav.put("RIFF".toByteArray()).putInt(36 + 16000).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1)
            .putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(16000)
        for (i in 0 until 8000) wav.putShort((Math.sin(2 * Math.PI * hz * i / 8000) * 8000).toInt().toShort())
        file.writeBytes(wav.array())
    }

    private fun listens() = Properties().apply {
        File(dir, "listens.properties").takeIf { it.exists() }?.reader()?.use { load(it) }
    }

    private fun cartoon(exchange: HttpExchange, body: ByteArray): String {
        val fields = form(String(body))
        val image = try {
            Base64.getMimeDecoder().decode(fields["image"].orEmpty())
        } catch (e: IllegalArgumentException) {
            null
        }
        if (fields["type"].isNullOrEmpty() || image == null || ImageIO.read(ByteArrayInputStream(image)) == null) {
            return reply(400, "无法识别的图片")
        }
        return reply(200, "生成成功", quote(Base64.getEncoder().encodeToString(image)))
    }

    private fun reply(code: Int, message: String, data: String = "null") =
        "{\"code\":$code,\"message\":${quote(message)},\"data\":$data}"

    private fun quote(text: String) = "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\""

    private fun codes() = Properties().apply {
        File(dir, "sms.properties").takeIf { it.exists() }?.reader()?.use { load(it) }
    }

    private fun form(text: String?): Map<String, String> = text.orEmpty().split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    // The parts of a multipart/form-data body by name; ISO-8859-1 keeps one char per byte.
    private fun parts(contentType: String, body: ByteArray): Map<String, ByteArray> {
        val boundary = "--" + contentType.substringAfter("boundary=").trim('"')
        return String(body, Charsets.ISO_8859_1).split(boundary).mapNotNull { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("; name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }.toMap()
    }
}
