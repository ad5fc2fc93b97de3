package app.remote

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.feedback.data.FeedbackRemoteDataSource
import app.feedback.data.FeedbackRequest
import app.network.data.ApiClient
import com.obmeren.translate.TranslationViewModel
import com.shared.model.result.Result
import com.taldevio.ccghn.auth.SmsAuthRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class RemoteDataLayerTest {

    private val koin get() = GlobalContext.get()

    @Before
    fun startServer() = StandInServer.start(ApplicationProvider.getApplicationContext())

    // Runs the main looper until the view model's job is done and its posted values are set.
    private fun Job.await() {
        val end = System.currentTimeMillis() + 10_000
        while (!isCompleted && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun smsLoginAcceptsTheIssuedCodeOnly() {
        val phone = "13800138000"
        val auth = koin.get<SmsAuthRepository>()
        auth.getSMS(emptyMap(), phone, "login").await()
        auth.login(emptyMap(), phone, StandInServer.sentCode(phone)!!).await()
        assertTrue(auth.loginResult.value!!.token.isNotEmpty())
        auth.login(emptyMap(), phone, "000000x").await()
        assertEquals("验证码错误", auth.errorMessage.value)
    }

    @Test
    fun feedbackReachesTheServer() {
        val result = runBlocking {
            koin.get<FeedbackRemoteDataSource>().feedback(FeedbackRequest("闹钟很好用", "13800138000"))
        }
        assertTrue(result is Result.Success)
    }

    private fun text(value: String): RequestBody = value.toRequestBody("multipart/form-data".toMediaType())

    private fun translate(image: ByteArray): TranslationViewModel {
        val token = runBlocking { ApiClient(1).create().getAccessToken().access_token!! }
        val part = MultipartBody.Part.createFormData("image", "photo.png", image.toRequestBody("image/png".toMediaType()))
        val viewModel = koin.get<TranslationViewModel>()
        viewModel.getTranslation(token, hashMapOf("from" to text("auto"), "to" to text("en")), part).await()
        return viewModel
    }

    @Test
    fun translationOfAPhotoSetsTheReturnedImage() {
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        assertEquals(Base64.getEncoder().encodeToString(png), translate(png).translation.value!!.pasteImg)
    }

    @Test
    fun aReplyWithAnErrorCodeCarriesTheServersMessage() {
        val viewModel = translate("not an image".toByteArray())
        assertNull(viewModel.translation.value)
        assertEquals(true, viewModel.loading.value)
        val result = runBlocking {
            koin.get<AlarmListFragment>().getTranslation("no such token", HashMap(), MultipartBody.Part.createFormData("image", "x"))
        }
        assertEquals(Result.ErrorMessage("access token 无效"), result)
    }
}
