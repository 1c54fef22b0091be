/*
 * Builds the Room database that exposes the single AuthorizationDao, with the companion acting as
 * its factory over SQLCipher's SupportOpenHelperFactory.
 */
package com.salesforce.android.smi.core.internal.data.local

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import dao.AuthorizationDao
import database.DatabaseFactoryBase
import net.zetetic.database.sqlcipher.SupportOpenHelperFactory

internal abstract class AuthorizationDatabase : RoomDatabase() {
    abstract fun authorizationDao(): AuthorizationDao

    /**
     * The lambda takes the context, database name and helper factory from DatabaseFactoryBase and
     * builds on the application context, so the database never holds a shorter-lived context, and
     * it registers no migrations.
     */
    companion object : DatabaseFactoryBase<AuthorizationDatabase>(
        "auth",
        { context: Context, dbName: String, supportFactory: SupportOpenHelperFactory ->
            Room.databaseBuilder(
                context.applicationContext,
                AuthorizationDatabase::class.java,
                dbName,
            )
                .openHelperFactory(supportFactory)
                .c()
                .build()
        },
        1,
    )
}
