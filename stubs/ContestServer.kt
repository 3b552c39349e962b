// Stand-in for the contest server that the app talks to, which can't be had here: a small working
// replacement on the JDK's com.sun.net.httpserver that answers the app's fifteen /users/ paths over http
// (port 80) and https (port 443, target/contest.jks) on loopback. stubs/hosts points the app's host names
// here. Users and their codes, profiles, groups of four slots, study and exam questions (stubs/questions.txt)
// and scores live in memory, fresh at each start; stubs/server.properties holds its settings.
// It does not check the request signatures (v2): their salts are placeholders that differ between callers.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsExchange
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.random.Random
import org.json.JSONObject

object ContestServer {
    val settings = Properties().apply { File("stubs/server.properties").reader().use { load(it) } }

    class Question(val soal: String, val javabs: List<String>, val right: Int)
    class User(var androidId: String, var hash: String) { var profile: JSONObject? = null }
    class Slot { var phone = ""; var status = "" }
    class Exam(val left: ArrayDeque<Question>) { var shown: Question? = null; var score = 0 }

    private val questions = File("stubs/questions.txt").readLines().filter { it.isNotBlank() && !it.startsWith("#") }
        .map { it.split("|") }.groupBy({ it[0] }, { Question(it[1], it.subList(2, 6), it[6].toInt() - 1) })
    private val codes = HashMap<String, String>()
    private val users = HashMap<String, User>()
    private val groups = LinkedHashMap<String, Array<Slot>>()
    private val exams = HashMap<String, Exam>()
    private var servers = listOf<HttpServer>()
    // The paths that the app has sent over plain http
    val cleartext: MutableSet<String> = ConcurrentHashMap.newKeySet()

    fun setting(key: String): String = System.getProperty("contest.$key") ?: settings.getProperty(key, "")

    @Synchronized
    fun start() {
        if (servers.isNotEmpty()) return
        val loopback = InetAddress.getLoopbackAddress()
        val http = HttpServer.create(InetSocketAddress(loopback, 80), 0)
        val https = HttpsServer.create(InetSocketAddress(loopback, 443), 0)
        val keys = KeyStore.getInstance("JKS")
        File("target/contest.jks").inputStream().use { keys.load(it, "contest".toCharArray()) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagers.init(keys, "contest".toCharArray())
        https.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keyManagers.keyManagers, null, null) })
        servers = listOf(http, https)
        for (server in servers) {
            server.createContext("/users/") { exchange -> handle(exchange) }
            server.start()
        }
    }

    @Synchronized
    fun stop() {
        servers.forEach { it.stop(0) }
        servers = listOf()
    }

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        if (exchange !is HttpsExchange) cleartext += exchange.requestURI.path
        val answer = try {
            synchronized(this) { answer(exchange.requestURI.path.removePrefix("/users/"), JSONObject(body.ifBlank { "{}" })) }
        } catch (e: Exception) {
            JSONObject().put("result", "Error").put("Message", e.toString())
        }
        val bytes = answer.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun answer(path: String, q: JSONObject): JSONObject { return when (path) {
        "notify" -> JSONObject().put("o1", if (setting("update") == "true") "1|" + setting("update.link") else "2|")
            .put("azmoon", if (setting("azmoon") == "true") "True" else "False")
        "verify" -> verify(q.getString("v2"), q.getString("v3"))
        "Register" -> {
            val phone = q.getString("v2")
            if (codes.remove(phone) == null) JSONObject().put("result", "Error")
            else {
                users.getOrPut(phone) { User(q.getString("v3"), q.getString("v4")) }.apply { androidId = q.getString("v3"); hash = q.getString("v4") }
                JSONObject().put("result", "Ok")
            }
        }
        "sprofile" -> users.values.find { it.hash == q.getString("v2") }?.profile
            ?.let { JSONObject(it.toString()).put("Message", "ok") } ?: JSONObject().put("Message", "No Records")
        "Eprofile" -> {
            val user = users.values.find { it.hash == q.getString("v2") }
            user?.profile = JSONObject().put("name", q.getString("v3")).put("nationalcode", q.getString("v4")).put("sex", q.getString("v5"))
                .put("age", q.getString("v6")).put("province", q.getString("v7")).put("education", q.getString("v8"))
            JSONObject().put("Message", if (user == null) "Unknown user" else "Updated")
        }
        "GroupStatus" -> groupStatus(q.getString("v3"))
        "CreateGroup" -> {
            val phone = q.getString("v3")
            if (groupStatus(phone).getString("result") != "no group") JSONObject().put("result", "is in a group")
            else {
                groups[phone] = Array(4) { Slot() }
                JSONObject().put("result", "Ok").put("Message", "Updated")
            }
        }
        "Request" -> {
            val slot = slot(q) ?: return JSONObject().put("result", "no group")
            val member = q.getString("v4")
            if (member !in users) JSONObject().put("result", "not found in db")
            else if (groupStatus(member).getString("result") != "no group") JSONObject().put("result", "is in another group")
            else {
                slot.phone = member
                slot.status = "requested"
                JSONObject().put("result", "added").put("Message", "requested")
            }
        }
        "RemoveRequest", "DeleteParticipate" -> {
            val slot = slot(q) ?: return JSONObject().put("result", "no group")
            slot.phone = ""
            slot.status = ""
            JSONObject().put("result", if (path == "RemoveRequest") "Ok" else "remove from group")
        }
        "DeleteGroup" -> JSONObject().put("result", if (groups.remove(q.getString("v3")) != null) "ok" else "no group")
        "RequestAnswer" -> {
            val slot = slot(q)
            if (slot == null || slot.phone != q.getString("v4") || slot.status != "requested") JSONObject().put("result", "no request")
            else if (q.getString("v6") == "1") {
                slot.status = "accepted"
                JSONObject().put("result", "accept in group").put("Message", "accept in profiles")
            } else {
                slot.status = "rejected"
                JSONObject().put("result", "reject in group")
            }
        }
        "study" -> {
            val set = questions.getValue("study")
            val question = set.getOrNull(q.getInt("v6") - 1)
            if (question == null) JSONObject().put("Message", "no such question")
            else withQuestion(JSONObject().put("Message", "ok").put("totalqueue", set.size.toString()), question)
        }
        "stemth" -> exam(q.getString("v5")) { phone, exam ->
            if (exam == null) {
                exams[phone] = Exam(ArrayDeque(questions.getValue("exam")))
                JSONObject().put("result", "added")
            } else {
                exam.shown = exam.left.removeFirstOrNull()
                exam.shown?.let { withQuestion(JSONObject().put("result", "ok"), it) } ?: JSONObject().put("result", "endOfQuestions")
            }
        }
        "emth" -> exam(q.getString("v5")) { _, exam ->
            val shown = exam?.shown ?: return@exam JSONObject().put("result", "no question")
            exam.shown = null
            val right = q.getString("v7") == shown.right.toString()
            if (right) exam.score++
            JSONObject().put("result", "OK").put("Message", right.toString())
        }
        else -> JSONObject().put("result", "Error").put("Message", "unknown path")
    } }

    private fun verify(phone: String, androidId: String): JSONObject {
        val user = users[phone]
        if (user != null && user.androidId != androidId) {
            return JSONObject().put("result", "").put("Message", "this phone is registered on another device")
        }
        val code = "%04d".format(Random.nextInt(10000))
        codes[phone] = code
        println("SMS to $phone: your code is $code")
        return JSONObject().put("result", code).put("Message", "null")
    }

    private fun groupStatus(phone: String): JSONObject {
        groups[phone]?.let { return withSlots(JSONObject().put("result", "creator"), phone, it) }
        for ((leader, slots) in groups) {
            val i = slots.indexOfFirst { it.phone == phone && (it.status == "accepted" || it.status == "requested") }
            if (i < 0) continue
            return if (slots[i].status == "accepted") withSlots(JSONObject().put("result", "accepted"), leader, slots)
            else JSONObject().put("result", "requested").put("creator", leader).put("statussid", (i + 1).toString())
        }
        return JSONObject().put("result", "no group")
    }

    private fun withSlots(answer: JSONObject, leader: String, slots: Array<Slot>): JSONObject {
        answer.put("creator", leader)
        slots.forEachIndexed { i, slot -> answer.put("p${i + 1}id", slot.phone).put("p${i + 1}status", slot.status) }
        return answer
    }

    private fun slot(q: JSONObject): Slot? = groups[q.getString("v3")]?.getOrNull(q.getString("v5").toInt() - 1)

    private fun withQuestion(answer: JSONObject, question: Question): JSONObject = answer.put("soal", question.soal)
        .put("javab", question.javabs[0]).put("javab2", question.javabs[1]).put("javab3", question.javabs[2]).put("javab4", question.javabs[3])

    // Every exam answer carries the phone's score and its place among all who took the exam
    private fun exam(phone: String, step: (String, Exam?) -> JSONObject): JSONObject {
        val answer = if (setting("azmoon") != "true") JSONObject().put("result", "No Azmoon") else step(phone, exams[phone])
        val score = exams[phone]?.score ?: 0
        return answer.put("Emtiaz", score.toString()).put("RANK", (1 + exams.values.count { it.score > score }).toString())
    }
}
