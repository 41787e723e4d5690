/*
 * Dagger graph that yields the singleton checkout controller, with modules supplying a main-thread
 * Executor, a base URL and a Retrofit instance built from those two.
 */
package sqip.internal

import android.os.Handler
import android.os.Looper
import dagger.Component
import dagger.Module
import dagger.Provides
import java.util.concurrent.Executor
import javax.inject.Singleton
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Singleton
@Component(modules = [MasterpassModule::class])
internal interface MasterpassComponent {
  fun masterpassActivityController(): SecureRemoteCommerceActivityController
}

@Module
internal class AndroidModule {

  @Provides
  fun mainThreadExecutor(): Executor = Executor(Handler(Looper.getMainLooper())::post)
}

@Module
internal class UrlModule {

  @Provides
  fun baseUrl(): String = System.getProperty("sqip.baseUrl", "https://connect.squareup.com/")
}

@Module
internal class HttpModule {

  @Provides
  fun retrofit(baseUrl: String, mainThreadExecutor: Executor): Retrofit = Retrofit.Builder()
    .baseUrl(baseUrl)
    .addConverterFactory(GsonConverterFactory.create())
    .callbackExecutor(mainThreadExecutor)
    .build()
}
