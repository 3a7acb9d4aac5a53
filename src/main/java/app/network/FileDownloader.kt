/*
 * Streams a URL's response body into a file in 8 KB chunks, reporting the fraction done on
 * progressChannel. The channel gets 0 first, then one value per chunk, and is closed once the
 * streams are released: plainly on success, or with the error, which is also rethrown, on failure.
 * A file left incomplete or of the wrong length is deleted.
 */
package app.network

import timber.log.Timber
import com.daldario.pribetro.core.network.DownloaderApi
import app.global.koin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import java.io.File
import java.io.FileOutputStream

/**
 * 文件下载器
 *
 * @property progressChannel 进度下载 channel，完成后自动发送关闭事件
 * @property scope 协程域
 */
class FileDownloader(
  private val progressChannel: SendChannel<Float>,
  private val scope: CoroutineScope,
  private val url: String,
  private val file: File
) {
  suspend operator fun invoke(scope: CoroutineScope) {
    progressChannel.send(0f)
    var success = false

    try {
      koin.get<DownloaderApi>().download(url)!!.let { response ->
        response.byteStream().use { inputStream ->
          FileOutputStream(file).use { outputStream ->
            var count: Int
            var processSum = 0L
            val data = ByteArray(1024 * 8)
            val fileLength = response.contentLength()

            try {
              count = inputStream.read(data)
              while (count >= 0) {
                outputStream.write(data, 0, count)

                processSum += count
                // E.g. 4096 of 16384 bytes gives 0.25; with no length every value is 0.
                val process = if (fileLength > 0) processSum.toFloat() / fileLength else 0f
                progressChannel.send(process)
                Timber.d("downloading $process")
                count = inputStream.read(data)
              }

              outputStream.flush()
              success = true
            } finally {
              // 下载未完成或长度不符时删除不完整的文件 (-1: the response gave no length)
              if (!success || (fileLength != -1L && processSum != fileLength)) file.delete()
            }
          }
        }
      }
    } catch (e: Throwable) {
      // A failed request or read closes the channel with its cause, so listeners stop waiting.
      progressChannel.close(e)
      // Rethrowing lets the caller see the failure as well as the channel's listeners.
      throw e
    }
    progressChannel.close()
  }
}
