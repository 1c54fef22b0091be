/*
 * Copies the rows of the ULINK_DATA_POINTS table from the database behind previousDbAdapter into
 * the database behind currentDbAdapter. migrate is the entry point and runs the table copy. Each
 * row is read from the cursor into an entity by MarshallingHelper and then turned back into
 * content values for the insert, so reading and writing share one column mapping. Any failure is
 * logged and swallowed. Rows inserted before the failure stay in the current database, and the
 * caller gets no signal.
 */
package com.moengage.campaigns.core.internal.repository.local

import android.database.Cursor
import com.moengage.core.internal.logger.Logger
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.storage.database.DbAdapter
import com.moengage.core.internal.storage.database.contract.UNIVERSAL_LINK_DATA_POINTS_PROJECTION

internal class DatabaseMigrationHandler(
    private val sdkInstance: SdkInstance,
    private val previousDbAdapter: DbAdapter,
    private val currentDbAdapter: DbAdapter
) {

    private val tag = "CAMPAIGNS_CORE_1.4.0_DatabaseMigrationHelper"

    /**
     * One helper instance is reused for every row of the copy.
     */
    private val marshallingHelper = MarshallingHelper()

    /**
     * Returns normally even when the copy fails, because the failure is caught inside the table
     * method.
     */
    fun migrate() {
        migrateUniversalLinkDataPointsTable()
    }

    // Copies every universal link data point from the previous database to the current one.
    private fun migrateUniversalLinkDataPointsTable() {
        var cursor: Cursor? = null
        try {
            sdkInstance.logger.log { "$tag migrateUniversalLinkDataPointsTable(): started" }

            // The where clause is null, so every row is read; the shared projection gives the
            // marshalling helper the columns it maps.
            cursor = previousDbAdapter.query(
                tableName = "ULINK_DATA_POINTS",
                queryParams = QueryParams(
                    projection = UNIVERSAL_LINK_DATA_POINTS_PROJECTION,
                    whereClause = null
                )
            )

            cursor?.apply {
                // On an empty table moveToFirst returns false, so nothing is inserted and no row
                // is read from an invalid position.
                if (moveToFirst()) {
                    do {
                        val entity = marshallingHelper.cursorToUniversalClickMetaEntity(this)
                        // Each row is inserted on its own, and the insert's return value is not
                        // checked.
                        currentDbAdapter.insert(
                            tableName = "ULINK_DATA_POINTS",
                            contentValues = marshallingHelper.universalClickMetaEntityToContentValues(entity)
                        )
                    } while (moveToNext())
                }
            }
            sdkInstance.logger.log { "$tag migrateUniversalLinkDataPointsTable(): completed" }
        } catch (t: Throwable) {
            sdkInstance.logger.log(level = Logger.ERROR, throwable = t) {
                "$tag migrateUniversalLinkDataPointsTable(): "
            }
        } finally {
            // Runs on every path, including after a failure partway through the copy.
            cursor?.close()
        }
    }
}
