/*
 * Builds the Retrofit service for the site's REST API and runs its Rx calls. Setting baseUrl
 * rebuilds service, so callers must read ApiClient.service when they make a call rather than keep
 * an old reference; TranslationRequest also reads baseUrl to reach the proxy route. enqueue
 * subscribes on the io scheduler, delivers results on the main thread and adds the subscription to
 * the caller's CompositeDisposable, which lets the caller cancel it.
 */
package app.network

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Gets one result or one error per call, and both arrive on the main thread when the call goes
 * through enqueue.
 */
interface ApiCallback<T> {
    fun onSuccess(response: T)

    fun onError(e: Throwable)
}

/**
 * The site's WordPress REST API and the translate service's proxy route.
 */
interface ApiService {
    /**
     * Returns the raw body and headers, so the caller parses the JSON and reads paging headers
     * itself. _fields[] is repeated once for each entry in params.
     */
    @GET("wp-json/wp/v2/posts")
    fun getPosts(
        @Query("page") page: Int,
        @Query("per_page") perPage: Int,
        @Query("categories") category: Int,
        @Query("_fields[]") params: List<String>
    ): Observable<Response<ResponseBody>>

    @GET("wp-json/wp/v2/posts")
    fun search(@QueryMap query: Map<String, String>, @Query("_fields[]") params: List<String>): Observable<Response<ResponseBody>>

    @GET
    fun fetchLanguages(@Url url: String): Observable<Response<ResponseBody>>
}

object ApiClient {
    /**
     * The server's address: a setting, by default the stub server on this machine.
     */
    var baseUrl = "http://localhost:8089/"
        set(value) {
            field = value
            service = createService(value)
        }

    /**
     * Only the baseUrl setter replaces this.
     */
    var service: ApiService = createService(baseUrl)
        private set

    /**
     * No converter is added, so every endpoint has to return ResponseBody or another type Retrofit
     * handles without one.
     */
    private fun createService(url: String): ApiService = Retrofit.Builder()
        .baseUrl(url)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ApiService::class.java)

    /**
     * Runs the call off the main thread and hands its result to the callback on the main thread.
     */
    fun <T> enqueue(call: Observable<T>, disposables: CompositeDisposable, callback: ApiCallback<T>) {
        disposables.add(
            call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback.onSuccess(it) }, { callback.onError(it) })
        )
    }
}
