/*
 * Persists values to a preferences store and reads them back off the main thread using RxJava.
 * Each save wraps the write in an Observable that runs on the io scheduler, and objects are first
 * turned into JSON with Gson. Each read loads the stored string on the io scheduler, switches to
 * the Android main thread and passes the result to the caller's IRxNext callback. The companion
 * keeps the last read's Disposable so that cancel can stop it.
 */
package com.solrotra.hjtworker.util

import com.solrotra.hjtworker.App
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * rx异步操作工具类
 */
class RxAsyncUtil {
    companion object {
        /**
         * Every getCacheData subscription overwrites this field, so it holds only the newest read
         * and cancel reaches only that one.
         */
        private var mDisposable: Disposable? = null

        /**
         * 存储Bean的缓存
         *
         * @param name
         * @param data
         */
        fun saveCacheData(name: String, data: Any) {
            // Subscribing with no observer starts the write on an io thread and returns at once,
            // so the value may not be stored yet when this method returns.
            Observable.create(ObservableOnSubscribe<String> {
                SharedPreXML(App.getApp()).setString(
                    name,
                    Gson().toJson(data)
                )
            }).subscribeOn(Schedulers.io()).subscribe()
        }

        /**
         * 存储的String缓存
         *
         * @param name
         * @param data
         */
        fun saveCacheData(name: String, data: String) {
            Observable.create(ObservableOnSubscribe<String> {
                SharedPreXML(App.getApp()).setString(
                    name,
                    data
                )
            }).subscribeOn(Schedulers.io()).subscribe()
        }

        /**
         * 获取缓存数据
         *
         * @param name
         * @param className
         * @param next
         */
        fun getCacheData(name: String, className: Any, next: IRxNext) {
            Observable.create(ObservableOnSubscribe<Any> { e ->
                val str: String = SharedPreXML(App.getApp()).getString(name, "")
                // When nothing is stored or the stored value is empty, nothing is emitted and the
                // callback is not called.
                if (StringUtil.isNotEmpty(str)) {
                    // Decodes into the runtime class of the instance passed as className, so
                    // passing an empty bean instance yields a new object of that bean type.
                    e.onNext(Gson().fromJson(str, className::class.java))
                }
            }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onSubscribe(d: Disposable) {
                        mDisposable = d
                    }
                    override fun onNext(obj: Any) {
                        next?.doNext(obj)
                    }

                    override fun onError(e: Throwable) {}
                    override fun onComplete() {}
                })
        }

        /**
         * 获取缓存数据
         *
         * @param name
         * @param next
         */
        fun getCacheData(name: String, next: IRxNext) {
            Observable.create(ObservableOnSubscribe<String> { e ->
                val str: String = SharedPreXML(App.getApp()).getString(name, "")
                if (StringUtil.isNotEmpty(str)) {
                    e.onNext(str)
                } else {
                    // Emits an empty string for a missing key, so unlike the typed read, this
                    // callback runs every time.
                    e.onNext("")
                }
            }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {
                        mDisposable = d
                    }
                    override fun onNext(obj: String) {
                        next?.doNext(obj)
                    }

                    override fun onError(e: Throwable) {}
                    override fun onComplete() {}
                })
        }

        /**
         * 取消任务
         */
        fun cancel() {
            if (mDisposable != null && !mDisposable!!.isDisposed) {
                mDisposable!!.dispose()
            }
        }

        interface IRxNext {
            /**
             * 默认next
             *
             * @param obj
             */
            fun doNext(obj: Any)
        }
    }

}
