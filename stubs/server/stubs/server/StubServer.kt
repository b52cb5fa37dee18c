// Stand-in for the app's backend server, which can't be had. It answers every call of the app's
// ApiService (API port, /jrjz/) from its own state, kept in memory while it runs, and serves the
// pages, the seed pictures and the uploaded files on the web port (/azh/). Its console stands in
// for the SMS gateway: each code that common/sendSms makes is printed there.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.security.SecureRandom
import java.util.UUID

class StubServer(private val host: String, apiPort: Int, webPort: Int, private val dataDir: File) {

    class User(val id: Long, val mobile: String, var password: String) {
        var nickName = "用户" + mobile.takeLast(4)
        var avatarUrl: String? = null
        var integral = 0
        var isReal = false
        var realName: String? = null
        var idNumber: String? = null
        var front: String? = null
        var back: String? = null
        var tag: String? = null
    }

    /** A collection or an application: one user and one job, with the application's status. */
    class Record(val id: Long, val user: User, val workId: Long, var status: String = "1")

    private class Refusal(val code: String, message: String) : Exception(message)

    val users = mutableListOf<User>()
    val tokens = mutableMapOf<String, User>()
    /** The last code sent, by "mobile/type". */
    val codes = mutableMapOf<String, String>()
    val collects = mutableListOf<Record>()
    val joins = mutableListOf<Record>()
    val suggestions = mutableListOf<String>()
    private var nextId = 1L
    private val random = SecureRandom()
    private val uploads = Files.createTempDirectory("stub-uploads").toFile()
    private val seed = JsonParser.parseString(File(dataDir, "seed.json").readText()).asJsonObject
    private val api = HttpServer.create(InetSocketAddress(host, apiPort), 0)
    private val web = HttpServer.create(InetSocketAddress(host, webPort), 0)

    val apiPort get() = api.address.port
    val webPort get() = web.address.port
    private val webBase get() = "http://$host:$webPort/azh/"

    init {
        api.createContext("/jrjz/") { exchange -> answerApi(exchange) }
        web.createContext("/azh/") { exchange -> answerWeb(exchange) }
    }

    fun start() {
        api.start()
        web.start()
    }

    fun stop() {
        api.stop(0)
        web.stop(0)
    }

    private fun answerApi(exchange: HttpExchange) {
        val result = try {
            val form = readForm(exchange)
            JsonObject().apply {
                addProperty("retCode", "200")
                add("data", call(exchange.requestURI.path.removePrefix("/jrjz/"), form, exchange.requestHeaders.getFirst("accessToken")))
            }
        } catch (refusal: Refusal) {
            JsonObject().apply {
                addProperty("retCode", refusal.code)
                addProperty("errorMsg", refusal.message)
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", result.toString().toByteArray())
    }

    private fun call(path: String, form: Map<String, Any>, token: String?): JsonElement? {
        val f = { name: String -> form[name] as? String ?: throw Refusal("400", "缺少参数 $name") }
        val user = { tokens[token] ?: throw Refusal("401", "请先登录") }
        return when (path) {
            "api/common/sendSms" -> {
                val mobile = f("mobile")
                val type = f("type")
                val known = users.any { it.mobile == mobile }
                if (type == REGISTER && known) throw Refusal("500", "手机号已注册")
                if (type == RESET && !known) throw Refusal("500", "手机号未注册")
                val code = (100000 + random.nextInt(900000)).toString()
                codes["$mobile/$type"] = code
                println("[SMS] to $mobile (type $type): code $code")
                null
            }
            "api/user/register" -> {
                val mobile = f("mobile")
                checkCode(mobile, REGISTER, f("checkCode"))
                if (users.any { it.mobile == mobile }) throw Refusal("500", "手机号已注册")
                val created = User(nextId++, mobile, f("password"))
                users.add(created)
                login(created)
            }
            "api/user/login" -> {
                val found = users.find { it.mobile == f("mobile") && it.password == f("password") }
                    ?: throw Refusal("500", "手机号或密码错误")
                login(found)
            }
            "api/user/updatePwd" -> {
                val mobile = f("mobile")
                checkCode(mobile, RESET, f("msg"))
                val found = users.find { it.mobile == mobile } ?: throw Refusal("500", "手机号未注册")
                found.password = f("newPwd")
                tokens.values.removeAll { it === found }
                login(found)
            }
            "api/user/checkRealName" -> {
                val me = user()
                me.realName = f("realName")
                me.idNumber = f("idNumber")
                me.front = f("cardObversePic")
                me.back = f("cardReversePic")
                me.isReal = true
                userJson(me, token!!)
            }
            "api/user/update" -> {
                val me = user()
                (form["avatarUrl"] as? String)?.let { me.avatarUrl = it }
                (form["nickName"] as? String)?.let { me.nickName = it }
                (form["tag"] as? String)?.let { me.tag = it }
                gson.toJsonTree(1)
            }
            "api/file/upload" -> {
                user()
                val (fileName, bytes) = form["file"] as? Pair<*, *> ?: throw Refusal("400", "缺少文件")
                val name = UUID.randomUUID().toString() + "." + (fileName as String).substringAfterLast('.', "jpg")
                File(uploads, name).writeBytes(bytes as ByteArray)
                gson.toJsonTree(webBase + "upload/" + name)
            }
            "api/user/myIntegral" -> gson.toJsonTree(user().integral)
            "back/banner/list" -> JsonArray().apply {
                seed.getAsJsonArray("banners").forEach { add(withUrls(it.asJsonObject, "picUrl", "linkUrl")) }
            }
            "api/works/findAll" -> jobList(seed.getAsJsonArray("jobs").map { jobJson(it.asJsonObject) })
            "api/works/info" -> {
                val id = f("id").toLong()
                job(id).apply { addProperty("isCollect", collects.any { it.workId == id }) }
            }
            "api/collect/save" -> {
                val me = user()
                val workId = job(f("workId").toLong()).get("id").asLong
                if (collects.any { it.user === me && it.workId == workId }) throw Refusal("500", "已收藏")
                collects.add(Record(nextId++, me, workId))
                gson.toJsonTree(1)
            }
            "api/collect/list" -> records(collects, user())
            "api/collect/cancelCollect" -> {
                val me = user()
                val workId = f("workId").toLong()
                if (!collects.removeAll { it.user === me && it.workId == workId }) throw Refusal("500", "未收藏")
                null
            }
            "api/join/list" -> records(joins.filter { it.status == f("status") }, user())
            "api/join/save" -> {
                val me = user()
                val workId = job(f("workId").toLong()).get("id").asLong
                if (joins.any { it.user === me && it.workId == workId }) throw Refusal("500", "已报名")
                joins.add(Record(nextId++, me, workId))
                null
            }
            "api/suggest/submit" -> {
                user()
                suggestions.add(f("content"))
                null
            }
            else -> throw Refusal("404", "未知接口 $path")
        }
    }

    private fun checkCode(mobile: String, type: String, code: String) {
        if (codes["$mobile/$type"] != code) throw Refusal("500", "验证码错误")
        codes.remove("$mobile/$type")
    }

    private fun login(user: User): JsonObject {
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        return userJson(user, token)
    }

    private fun userJson(user: User, token: String) = JsonObject().apply {
        addProperty("accessToken", token)
        addProperty("id", user.id)
        addProperty("mobile", user.mobile)
        addProperty("nickName", user.nickName)
        addProperty("avatarUrl", user.avatarUrl)
        addProperty("integral", user.integral)
        addProperty("integralLevels", user.integral / 100)
        addProperty("isReal", user.isReal)
        addProperty("realName", user.realName)
        addProperty("idNumber", user.idNumber)
        addProperty("cardObversePic", user.front)
        addProperty("cardReversePic", user.back)
        addProperty("tag", user.tag)
    }

    private fun job(id: Long): JsonObject =
        seed.getAsJsonArray("jobs").map { it.asJsonObject }.find { it.get("id").asLong == id }
            ?.let { jobJson(it) } ?: throw Refusal("500", "职位不存在")

    /** A seed job; the contact of openType 3 is a page on the web port. */
    private fun jobJson(job: JsonObject) =
        if (job.get("openType").asInt == 3) withUrls(job, "companyPic", "openAccount") else withUrls(job, "companyPic")

    /** A user's records as a job list: each item is its job, with the record's id and workId. */
    private fun records(records: List<Record>, user: User) = jobList(records.filter { it.user === user }.map {
        job(it.workId).apply {
            addProperty("id", it.id)
            addProperty("workId", it.workId)
        }
    })

    private fun jobList(items: List<JsonObject>) = JsonObject().apply {
        add("data", JsonArray().apply { items.forEach { add(it) } })
        addProperty("pageNum", 1)
        addProperty("pageSize", items.size.toString())
        addProperty("total", items.size)
        addProperty("totalPage", "1")
    }

    /** A copy whose named fields, paths on the web port in the seed file, are whole URLs. */
    private fun withUrls(item: JsonObject, vararg fields: String) = item.deepCopy().apply {
        fields.forEach { addProperty(it, webBase + get(it).asString) }
    }

    /** Form fields as strings; a multipart file part as the pair (file name, bytes). */
    private fun readForm(exchange: HttpExchange): Map<String, Any> {
        val body = exchange.requestBody.readBytes()
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val form = mutableMapOf<String, Any>()
        if (type.startsWith("multipart/form-data")) {
            val boundary = "--" + type.substringAfter("boundary=").trim('"')
            val text = String(body, Charsets.ISO_8859_1)
            text.split(boundary).drop(1).dropLast(1).forEach { part ->
                val headers = part.substringBefore("\r\n\r\n")
                val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
                val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: return@forEach
                val fileName = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
                form[name] = if (fileName != null) Pair(fileName, content.toByteArray(Charsets.ISO_8859_1))
                else String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
            }
        } else if (body.isNotEmpty()) {
            String(body, Charsets.UTF_8).split('&').filter { it.contains('=') }.forEach {
                form[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
        }
        return form
    }

    private fun answerWeb(exchange: HttpExchange) {
        val path = exchange.requestURI.path.removePrefix("/azh/")
        val file = if (path.startsWith("upload/")) File(uploads, path.removePrefix("upload/")) else File(dataDir, path)
        if (path.contains("..") || !file.isFile) {
            send(exchange, 404, "text/plain", "not found".toByteArray())
            return
        }
        val type = when (file.extension) {
            "html" -> "text/html; charset=utf-8"
            "png" -> "image/png"
            else -> "image/jpeg"
        }
        send(exchange, 200, type, file.readBytes())
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** CodeType.REGISTER and CodeType.RESET of the app. */
        const val REGISTER = "1"
        const val RESET = "3"
        private val gson = Gson()
    }
}

/** Arguments: host (127.0.0.1), API port (8080), web port (8081), data folder (stubs/server/data). */
fun main(args: Array<String>) {
    val host = args.getOrElse(0) { "127.0.0.1" }
    val server = StubServer(host, args.getOrElse(1) { "8080" }.toInt(), args.getOrElse(2) { "8081" }.toInt(),
        File(args.getOrElse(3) { "stubs/server/data" }))
    server.start()
    println("Stub server: API on http://$host:${server.apiPort}/jrjz/, pages on http://$host:${server.webPort}/azh/")
}
