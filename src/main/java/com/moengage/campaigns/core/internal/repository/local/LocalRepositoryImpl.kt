/*
 * Stores universal link click records in the ULINK_DATA_POINTS table. It also passes calls through
 * to core helpers for the base request, the user and device ids, and the tracking-disabled flag.
 * Every table method gets the adapter from dataAccessor at call time and maps entities through
 * MarshallingHelper. Any thrown error is logged and turned into a sentinel return, -1 or an empty
 * list, instead of being propagated. Update and delete match rows on the _id column.
 */
package com.moengage.campaigns.core.internal.repository.local

import android.content.Context
import android.database.Cursor
import com.moengage.campaigns.core.internal.repository.entity.ulink.UniversalLinkClickMetaEntity
import com.moengage.core.exceptions.InvalidEncryptionKeyException
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.DataAccessor
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.model.database.WhereClause
import com.moengage.core.internal.model.network.BaseRequest
import com.moengage.core.internal.storage.database.contract.UNIVERSAL_LINK_DATA_POINTS_PROJECTION
import com.moengage.core.internal.utils.getBaseRequest
import org.json.JSONException

internal class LocalRepositoryImpl(
    val context: Context,
    private val dataAccessor: DataAccessor,
    private val sdkInstance: SdkInstance
) : LocalRepository {

    private val tag = "CAMPAIGNS_CORE_1.4.0_LocalRepositoryImpl"

    /**
     * Passes the adapter's insert result through unchanged, or returns -1 when anything throws.
     */
    override fun addUniversalLinkClick(clickMeta: UniversalLinkClickMetaEntity): Long {
        return try {
            sdkInstance.logger.log {
                "$tag addUniversalLinkClick(): $clickMeta"
            }

            // Insert to database
            val dbAdapter = dataAccessor.dbAdapter
            // A new MarshallingHelper is created per call, and all of the entity's content values
            // are written.
            dbAdapter.insert(
                "ULINK_DATA_POINTS",
                MarshallingHelper().universalClickMetaEntityToContentValues(clickMeta)
            )
        } catch (e: Throwable) {
            sdkInstance.logger.log(
                level = Logger.ERROR,
                throwable = e,
                message = {
                    "$tag addUniversalLinkClick(): "
                }
            )
            -1L
        }
    }

    /**
     * Rewrites the row whose _id equals clickMeta.id with all of the entity's values. It returns
     * the adapter's result, or -1 when an error is caught.
     */
    override fun updateUniversalLinkClick(clickMeta: UniversalLinkClickMetaEntity): Int {
        return try {
            sdkInstance.logger.log {
                "$tag updateUniversalLinkClick(): "
            }

            val dbAdapter = dataAccessor.dbAdapter

            dbAdapter.update(
                table = "ULINK_DATA_POINTS",
                whereClause = WhereClause(
                    whereClause = "_id = ?",
                    whereArgs = arrayOf(clickMeta.id.toString())
                ),
                contentValues = MarshallingHelper().universalClickMetaEntityToContentValues(clickMeta)
            )
        } catch (e: Throwable) {
            sdkInstance.logger.log(
                level = Logger.ERROR,
                throwable = e,
                message = {
                    "$tag updateUniversalLinkClick(): "
                }
            )
            -1
        }
    }

    /**
     * Reads at most batchSize rows, earliest event_timestamp first. For example, with five stored
     * rows and batchSize 2, the two rows with the smallest timestamps are returned.
     */
    override fun getUniversalLinkClickEntities(batchSize: Int): List<UniversalLinkClickMetaEntity> {
        var cursor: Cursor? = null
        return try {
            sdkInstance.logger.log {
                "$tag getUniversalLinkClick(): "
            }

            val dbAdapter = dataAccessor.dbAdapter

            cursor = dbAdapter.query(
                tableName = "ULINK_DATA_POINTS",
                queryParams = QueryParams(
                    projection = UNIVERSAL_LINK_DATA_POINTS_PROJECTION,
                    whereClause = null,
                    orderBy = "event_timestamp ASC",
                    limit = batchSize
                )
            )

            // A null or zero-count cursor gives an empty list. A fresh cursor sits before its
            // first row, so the moveToNext loop starts at row one.
            return if (cursor != null && cursor.count != 0) {
                val marshallingHelper = MarshallingHelper()
                val clickMetaEntities = mutableListOf<UniversalLinkClickMetaEntity>()
                while (cursor.moveToNext()) {
                    val clickMetaEntity = marshallingHelper.cursorToUniversalClickMetaEntity(cursor)
                    clickMetaEntities.add(clickMetaEntity)
                }
                clickMetaEntities
            } else {
                sdkInstance.logger.log {
                    "$tag getUniversalLinkClick(): cursor is null or empty"
                }
                listOf()
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(
                level = Logger.ERROR,
                throwable = e,
                message = {
                    "$tag getUniversalLinkClick(): "
                }
            )
            // Both branches return from inside the try, so the finally block still closes the
            // cursor before the value leaves the method.
            return listOf()
        } finally {
            cursor?.close()
        }
    }

    /**
     * Deletes by _id and returns the adapter's result, or -1 on error.
     */
    override fun deleteUniversalLinkClick(id: Int): Int {
        return try {
            sdkInstance.logger.log {
                "$tag deleteUniversalLinkClick(): "
            }
            val dbAdapter = dataAccessor.dbAdapter

            dbAdapter.delete(
                table = "ULINK_DATA_POINTS",
                whereClause = WhereClause(
                    whereClause = "_id = ?",
                    whereArgs = arrayOf(id.toString())
                )
            )
        } catch (e: Throwable) {
            sdkInstance.logger.log(
                level = Logger.ERROR,
                throwable = e,
                message = {
                    "$tag deleteUniversalLinkClick(): "
                }
            )
            -1
        }
    }

    /**
     * Empties the table and returns the adapter's result, or -1 on error.
     */
    override fun deleteUniversalLinkClicks(): Int {
        return try {
            sdkInstance.logger.log {
                "$tag deleteUniversalLinkClicks(): "
            }
            val dbAdapter = dataAccessor.dbAdapter
            dbAdapter.deleteAll(table = "ULINK_DATA_POINTS")
        } catch (e: Throwable) {
            sdkInstance.logger.log(
                level = Logger.ERROR,
                throwable = e,
                message = {
                    "$tag deleteUniversalLinkClicks(): "
                }
            )
            -1
        }
    }

    /**
     * Unlike the table methods, this one has no catch, so the declared exceptions reach the
     * caller.
     */
    @Throws(InvalidEncryptionKeyException::class, JSONException::class)
    override fun getBaseRequest(): BaseRequest {
        return context.getBaseRequest(sdkInstance)
    }

    /**
     * Both id lookups go to CoreInternalHelper with this sdkInstance, so the values belong to the
     * instance this repository was built for.
     */
    override fun getCurrentUserId(): String? {
        return CoreInternalHelper.getCurrentUserId(context, sdkInstance)
    }

    override fun getDeviceUniqueId(): String? {
        return CoreInternalHelper.getDeviceUniqueId(context, sdkInstance)
    }

    /**
     * Clears only the click table. deleteUniversalLinkClicks already catches and logs its own
     * errors.
     */
    override fun clearData() {
        try {
            sdkInstance.logger.log {
                "$tag clearData(): "
            }
            deleteUniversalLinkClicks()
        } catch (e: Throwable) {
            sdkInstance.logger.log(
                level = Logger.ERROR,
                throwable = e,
                message = {
                    "$tag clearData(): "
                }
            )
        }
    }

    /**
     * Looked up by instance id, so the flag is read per SDK instance.
     */
    override fun isDataTrackingDisabled(): Boolean {
        return CoreInternalHelper.isDataTrackingDisabled(
            context,
            sdkInstance.instanceMeta.instanceId
        )
    }
}
