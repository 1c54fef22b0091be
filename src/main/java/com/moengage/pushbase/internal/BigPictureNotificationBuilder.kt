/*
 * Adds a big-picture style to a notification builder from a push payload.
 * buildNotificationWithBigPicture tries an animated image first and falls back to a static bitmap,
 * so each helper returns null to mean "try the next option". The animated path downloads the file
 * once into a per-campaign directory, names it by a hash of its URL, and exposes it through a
 * FileProvider URI. The static path fetches a bitmap and scales it on older Android versions.
 * Title and summary from the text content are set only after one style has been chosen.
 */
package com.moengage.pushbase.internal

import android.content.Context
import android.graphics.drawable.Icon
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider

import com.moengage.campaigns.core.internal.utils.fetchAndSaveFile
import com.moengage.campaigns.core.internal.utils.fetchBitmap
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.storage.FileManager
import com.moengage.core.internal.utils.getFileProviderAuthority
import com.moengage.core.internal.utils.getSha256ForString
import com.moengage.pushbase.internal.model.TextContent
import com.moengage.pushbase.model.NotificationPayload

import java.io.File

internal class BigPictureNotificationBuilder(
    private val context: Context,
    private val sdkInstance: SdkInstance,
) {

    private val tag = "PushBase_9.5.0_BigPictureNotificationBuilder"

    /**
     * Returns true only when a style was built and set on the builder; when it returns false, the
     * builder's style is not touched.
     */
    fun buildNotificationWithBigPicture(
        builder: NotificationCompat.Builder,
        notificationPayload: NotificationPayload,
        textContent: TextContent,
    ): Boolean {
        sdkInstance.logger.log {
            "$tag buildNotificationWithBigPicture: Attempting to add big picture style."
        }

        // Try to apply animated image style
        val style = applyAnimatedImageStyle(notificationPayload)
            // If animated image style is not applied, apply static image style
            ?: applyStaticImageStyle(notificationPayload)
            // If neither style is applied, log and return false.
            ?: return run {
                sdkInstance.logger.log(
                    3,
                ) {
                    "$tag buildNotificationWithBigPicture: No valid image style found."
                }
                false
            }

        // Set the big content title and summary text
        style.setBigContentTitle(textContent.title).setSummaryText(textContent.message)
        builder.setStyle(style)
        return true
    }

    /**
     * Gates run in order: blank URL, Android below API 34, an OEM that isOEMBlackListedForGif
     * reports, unsupported format, then file fetch; any failing gate returns null, so the static
     * image is tried next.
     */
    private fun applyAnimatedImageStyle(
        notificationPayload: NotificationPayload,
    ): NotificationCompat.BigPictureStyle? {
        if (notificationPayload.animatedImgUrl.isNullOrBlank()) {
            sdkInstance.logger.log {
                "$tag applyAnimatedImageStyle(): Animated Image URL is null or blank."
            }
            return null
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            sdkInstance.logger.log {
                "$tag applyAnimatedImageStyle(): Animated Image not supported on current Android version."
            }
            return null
        }
        if (isOEMBlackListedForGif(sdkInstance)) {
            sdkInstance.logger.log {
                "$tag applyAnimatedImageStyle(): Animated Image not supported on current OEM"
            }
            return null
        }

        if (notificationPayload.animatedImgUrl.isValidAnimatedImageFormat()) {
            val fileManager = FileManager(context, sdkInstance)
            // A null file here, whether from a failed download or an exception swallowed in
            // getAnimatedImageFile, makes the caller fall back to the static image.
            val mediaFile =
                getAnimatedImageFile(notificationPayload.animatedImgUrl, notificationPayload.campaignId, fileManager)
                    ?: return run {
                        sdkInstance.logger.log {
                            "$tag applyAnimatedImageStyle():  Cannot fetch animated image url"
                        }
                        return null
                    }
            // Turns the cached file into a content URI under the app's FileProvider authority;
            // getUriForFile throws IllegalArgumentException if the file lies outside the
            // provider's configured paths.
            val uri = FileProvider.getUriForFile(
                context,
                getFileProviderAuthority(context),
                mediaFile,
            )
            sdkInstance.logger.log {
                "$tag applyAnimatedImageStyle(): Applied Big Picture with Animated Image : " +
                    notificationPayload.animatedImgUrl
            }

            val bigPictureStyle = NotificationCompat.BigPictureStyle()
                .bigPicture(Icon.createWithFilePath(uri.toString()))

            // This branch runs only on API 34 or newer, so unlike the static path it needs no API
            // 31 check before setting the content description; a null description is passed on as
            // is.
            val accessibilityData = notificationPayload.animatedImageAccessibilityData
            bigPictureStyle.setContentDescription(accessibilityData?.contentDescription)

            return bigPictureStyle
        } else {
            sdkInstance.logger.log {
                "$tag applyAnimatedImageStyle(): Animated Image URL is not in a supported format , " +
                    notificationPayload.animatedImgUrl
            }
            return null
        }
    }

    /**
     * Returns null for a blank URL or when no bitmap results; otherwise it returns a style with
     * the bitmap and, on API 31 and newer, the image's content description.
     */
    private fun applyStaticImageStyle(
        notificationPayload: NotificationPayload,
    ): NotificationCompat.BigPictureStyle? {
        if (notificationPayload.imageUrl.isNullOrBlank()) {
            sdkInstance.logger.log {
                "$tag applyImageStyleIfExists(): Image Url is null or blank"
            }
            return null
        }
        var image = fetchBitmap(
            sdkInstance.initConfig.networkRequestConfig.domainConfig,
            notificationPayload.imageUrl,
        )
        // Scaling runs only on API 30 and below; the null check comes after it, so it catches a
        // null from either fetchBitmap or the scaling step.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            image = scaleLandscapeBitmap(context, image)
        }

        if (image == null) {
            sdkInstance.logger.log {
                "buildImageNotification(): Bitmap is null, cannot build Big Picture style"
            }
            return null
        }

        sdkInstance.logger.log {
            "buildImageNotification(): Applied Big Picture with Image : " +
                notificationPayload.imageUrl
        }
        val style = NotificationCompat.BigPictureStyle().bigPicture(image)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            style.setContentDescription(notificationPayload.imageAccessibilityData?.contentDescription)
        }
        return style
    }

    /**
     * Fetches the animated image file from the file manager or downloads it if not present.
     * @param url The URL of the animated image.
     * @param campaignId The campaign ID associated with the image.
     * @param fileManager The FileManager instance to handle file operations.
     * @return The File object representing the animated image, or null if it cannot be fetched.
     */
    private fun getAnimatedImageFile(url: String, campaignId: String, fileManager: FileManager): File? {
        return try {
            // The check is case-sensitive and looks only at the very end: a URL ending in .gif
            // gives gif, while one ending in .GIF or .gif?x=1 gives webp.
            val extension = if (url.endsWith(".gif")) "gif" else "webp"
            // Hashing the URL gives a stable name, so the same URL in the same campaign reuses one
            // file, while another campaign keeps its own copy.
            val imageFileName = getSha256ForString(url) + "." + extension
            if (fileManager.fileExistsInDirectory(campaignId, imageFileName)) {
                return fileManager.getFileByName(campaignId, imageFileName)
            }
            // Download path; its result, possibly null, is the function's return value as the try
            // block's last expression.
            fetchAndSaveFile(context, sdkInstance, url, campaignId, imageFileName)
        } catch (throwable: Throwable) {
            // Any throwable, including one from hashing or file I/O, is logged at level 1 and
            // turned into null.
            sdkInstance.logger.log(1, throwable) {
                "$tag  getAnimatedImageFile() : ${throwable.message}"
            }
            null
        }
    }
}
