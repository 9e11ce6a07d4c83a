package com.android.framework.network;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Converter;
import retrofit2.Invocation;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The shared Retrofit client. The app calls init() once at start; create() then builds services
 * against the current base URL (rebuilt when the URL changes), sends the app's token as the
 * Authorization header and honours @BaseUrl on a method.
 */
public final class RetrofitClient {

    /** Supplies a value that may change while the app runs (base URL, login token). */
    public interface Provider {
        String get();
    }

    private static volatile Provider sBaseUrl;
    private static volatile Provider sToken;
    private static Converter.Factory sConverterFactory;
    private static OkHttpClient sClient;
    private static Retrofit sRetrofit;
    private static String sRetrofitBase;

    private RetrofitClient() {
    }

    /**
     * @param baseUrl          default API root, read on every create()
     * @param token            login token for the Authorization header (null/empty: none sent)
     * @param converterFactory the app's response converter; null means plain Gson
     */
    public static synchronized void init(Provider baseUrl, Provider token, Converter.Factory converterFactory) {
        sBaseUrl = baseUrl;
        sToken = token;
        sConverterFactory = converterFactory != null ? converterFactory : GsonConverterFactory.create();
        sRetrofit = null;
    }

    public static synchronized <T> T create(Class<T> service) {
        if (sBaseUrl == null) {
            throw new IllegalStateException("RetrofitClient.init() has not been called");
        }
        String base = sBaseUrl.get();
        if (!base.endsWith("/")) {
            base += "/";
        }
        if (sRetrofit == null || !base.equals(sRetrofitBase)) {
            if (sClient == null) {
                sClient = new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .build();
            }
            HttpUrl baseUrl = HttpUrl.get(base);
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(sClient.newBuilder().addInterceptor(new RequestInterceptor(baseUrl.toString())).build())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(sConverterFactory)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            sRetrofitBase = base;
        }
        return sRetrofit.create(service);
    }

    /** Adds the token and moves @BaseUrl methods from the default base to theirs. */
    private static final class RequestInterceptor implements Interceptor {
        private final String mDefaultBase;

        RequestInterceptor(String defaultBase) {
            mDefaultBase = defaultBase;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            Invocation invocation = request.tag(Invocation.class);
            BaseUrl baseUrl = invocation == null ? null : invocation.method().getAnnotation(BaseUrl.class);
            String url = request.url().toString();
            if (baseUrl != null && url.startsWith(mDefaultBase)) {
                HttpUrl target = HttpUrl.get(baseUrl.value()).resolve(url.substring(mDefaultBase.length()));
                if (target != null) {
                    builder.url(target);
                }
            }
            Provider tokenProvider = sToken;
            String token = tokenProvider == null ? null : tokenProvider.get();
            if (token != null && !token.isEmpty() && request.header("Authorization") == null) {
                builder.header("Authorization", token);
            }
            return chain.proceed(builder.build());
        }
    }
}
