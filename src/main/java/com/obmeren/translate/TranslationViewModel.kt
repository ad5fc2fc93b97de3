/*
 * Exposes a fixed language list and a translation request to observers through LiveData fields.
 * getTranslations fills languages inside a launched block without any I/O. getTranslation sends
 * the token, form fields and image part through the repository, then publishes a successful
 * response to translation, or sets loading to true when the result is an ErrorMessage. Neither
 * method depends on the other having run first.
 */
package com.obmeren.translate

import androidx.lifecycle.MutableLiveData
import app.feedback.data.TranslationRepository
import com.obmeren.translate.base.BaseViewModel
import com.common.network.api.model.TranslationResponse
import com.common.network.api.model.LanguageItem
import com.shared.model.result.Result
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.RequestBody

class TranslationViewModel (private val repository: TranslationRepository) : BaseViewModel() {

    /**
     * After getTranslations runs this holds 22 entries, the 20 named languages plus the blank
     * first and last items.
     */
    var languages = MutableLiveData<List<LanguageItem>>()

    var loading = MutableLiveData<Boolean>();

    val translation = MutableLiveData<TranslationResponse>()

    fun getTranslations() = launch {
        // The list starts and ends with an empty entry
        val languArrayList = ArrayList<LanguageItem>()
        languArrayList.add(LanguageItem("","") )
        languArrayList.add(LanguageItem("自动检测","auto"))
        languArrayList.add(LanguageItem("英语","en"))
        languArrayList.add(LanguageItem("中文","zh"))
        languArrayList.add(LanguageItem("日语","jp"))
        languArrayList.add(LanguageItem("韩语","kor"))
        languArrayList.add(LanguageItem("葡萄牙语","pt"))
        languArrayList.add(LanguageItem("法语","fra"))
        languArrayList.add(LanguageItem("德语","de"))
        languArrayList.add(LanguageItem("意大利语","it"))
        languArrayList.add(LanguageItem("西班牙","spa"))
        languArrayList.add(LanguageItem("俄语","ru"))
        languArrayList.add(LanguageItem("荷兰语","nl"))
        languArrayList.add(LanguageItem("马来语","may"))
        languArrayList.add(LanguageItem("瑞典语","swe"))
        languArrayList.add(LanguageItem("印尼语","id"))
        languArrayList.add(LanguageItem("波兰语","pl"))
        languArrayList.add(LanguageItem("罗马尼亚语","rom"))
        languArrayList.add(LanguageItem("土耳其语","tr"))
        languArrayList.add(LanguageItem("希腊语","el"))
        languArrayList.add(LanguageItem("匈牙利语","hu"))
        languArrayList.add(LanguageItem("",""))
        languages.value= languArrayList

    }

    fun getTranslation(access_token: String, mRequstBody: HashMap<String, RequestBody>, request_img_part: MultipartBody.Part) = launch{

        // The repository call runs on the IO dispatcher, and the LiveData assignments below run
        // after it returns, back in the coroutine's original context.
        val data = withContext(Dispatchers.IO){
            repository.translate(access_token,mRequstBody,request_img_part)
        }
        // Only Success and ErrorMessage are handled, so any other Result leaves every field
        // unchanged.
        if (data is Result.Success){
            translation.value = data.data
        }else if((data is Result.ErrorMessage)){
            loading.value = true;
        }


    }

}
