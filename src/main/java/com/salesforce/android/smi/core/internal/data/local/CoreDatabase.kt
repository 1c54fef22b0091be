/*
 * Declares the module's main Room database, with one abstract accessor per DAO for sync state,
 * records, views, routes, settings, drafts, media and credentials, which Room implements in a
 * generated subclass. Its companion, a DatabaseFactoryBase, builds the instance on the application
 * context over SQLCipher's SupportOpenHelperFactory. Unlike AuthorizationDatabase, it registers
 * the migrations supplied by CoreComponent, so that component must be obtainable from the context
 * whenever the database is built.
 */
package com.salesforce.android.smi.core.internal.data.local

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import changedao.PendingChangeDao
import component.CoreComponent
import dao.AccountDao
import dao.CacheDao
import dao.CaseDao
import dao.ContactDao
import dao.LocaleDao
import dao.MediaDao
import dao.MetadataDao
import dao.OfflineQueueDao
import dao.ProfileDao
import dao.RouteDao
import dao.SessionDao
import dao.StopDao
import dao.TaskDao
import dao.UserDao
import database.DatabaseFactoryBase
import net.zetetic.database.sqlcipher.SupportOpenHelperFactory
import recorddao.AttachmentDao
import recorddao.FieldDao
import recorddao.FilterDao
import recorddao.GroupDao
import recorddao.NoteDao
import recorddao.ScheduleDao
import recorddao.SortDao
import syncdao.CredentialDao
import syncdao.DraftDao
import syncdao.RelationDao
import syncdao.SettingsDao
import syncdao.SyncRecordDao
import syncdao.SyncStateDao
import viewdao.DashboardDao
import viewdao.EventDao
import viewdao.LayoutDao
import viewdao.ListViewDao
import viewdao.RecordTypeDao
import viewdao.ReportDao
import viewdao.SignatureDao
import viewdao.TemplateDao
import viewdao.TokenDao

/**
 * The class is abstract and cannot be constructed directly, so callers get DAOs only from the
 * instance the companion factory builds.
 */
abstract class CoreDatabase : RoomDatabase() {
    abstract fun syncStateDao(): SyncStateDao
    abstract fun syncRecordDao(): SyncRecordDao
    abstract fun pendingChangeDao(): PendingChangeDao

    abstract fun accountDao(): AccountDao
    abstract fun contactDao(): ContactDao
    abstract fun caseDao(): CaseDao
    abstract fun taskDao(): TaskDao
    abstract fun noteDao(): NoteDao
    abstract fun attachmentDao(): AttachmentDao
    abstract fun eventDao(): EventDao

    abstract fun userDao(): UserDao
    abstract fun groupDao(): GroupDao
    abstract fun profileDao(): ProfileDao

    abstract fun reportDao(): ReportDao
    abstract fun dashboardDao(): DashboardDao

    abstract fun listViewDao(): ListViewDao
    abstract fun filterDao(): FilterDao
    abstract fun sortDao(): SortDao

    abstract fun layoutDao(): LayoutDao
    abstract fun recordTypeDao(): RecordTypeDao
    abstract fun fieldDao(): FieldDao
    abstract fun relationDao(): RelationDao

    abstract fun routeDao(): RouteDao
    abstract fun stopDao(): StopDao
    abstract fun scheduleDao(): ScheduleDao

    abstract fun settingsDao(): SettingsDao
    abstract fun metadataDao(): MetadataDao
    abstract fun cacheDao(): CacheDao

    abstract fun draftDao(): DraftDao
    abstract fun offlineQueueDao(): OfflineQueueDao

    abstract fun mediaDao(): MediaDao
    abstract fun signatureDao(): SignatureDao
    abstract fun templateDao(): TemplateDao

    abstract fun localeDao(): LocaleDao

    /**
     * Token, session and credential DAOs belong to this database rather than to
     * AuthorizationDatabase, so they share this builder's helper factory and its migrations.
     */
    abstract fun tokenDao(): TokenDao
    abstract fun sessionDao(): SessionDao
    abstract fun credentialDao(): CredentialDao

    /**
     * Passes null where AuthorizationDatabase passes "auth". The migration array is read from
     * CoreComponent.getInstance(context) inside the lambda and spread as varargs, so it is fetched
     * again on every build and the builder knows only the migrations that array holds.
     */
    companion object : DatabaseFactoryBase<CoreDatabase>(
        null,
        { context: Context, dbName: String, supportFactory: SupportOpenHelperFactory ->
            Room.databaseBuilder(
                context.applicationContext,
                CoreDatabase::class.java,
                dbName,
            )
                .openHelperFactory(supportFactory)
                .c()
                .addMigrations(*(CoreComponent.getInstance(context).migrations))
                .build()
        },
        14,
    )
}
