/*
 * Stand-in for the app's servers, which cannot be had here: one small HTTP server (the JDK's
 * com.sun.net.httpserver) on loopback, on the port(s) of the base-URL settings
 * (R.array.api_base_urls). Sign-in is a plain stand-in: "sending" an SMS writes the code down (and
 * prints it) and login accepts that code for that phone, answering a token. Feedback is kept as it
 * is received. Photo translation and the photo tools' effects are plain stand-ins as well: they
 * hand the uploaded image back as the translated one, or as the effect. Its data are files in a temp folder, so every copy of this class in the JVM
 * (Robolectric may load one per sandbox) sees the same data.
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
import java.security.SecureRandom
import java.util.Base64
import java.util.Properties
import java.util.UUID
import javax.imageio.ImageIO

object StandInServer {
    private val dir = File(System.getProperty("java.io.tmpdir"), "cutesound-stand-in").apply { mkdirs() }
    private val servers = HashMap<Int, HttpServer>()
    private val random = SecureRandom()

    // One handler per path; each computes its JSON answer from the request and the data files.
    private val handlers: Map<String, (HttpExchange, ByteArray) -> String> = mapOf(
        "/sms" to ::sms,
        "/login" to ::login,
        "/feedback" to ::feedback,
        "/token" to ::token,
        "/translate" to ::translate,
        "/cartoon" to ::cartoon
    )

    /** Starts serving on each port the settings name; a port already served is left as it is. */
    @Synchronized
    fun start(context: Context) {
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
