// Stand-in for io.realm.Realm (Realm Java), whose library runs only on Android's native code: an
// in-memory store of objects keyed by their @PrimaryKey field. The store lives as long as the file
// of its configuration: opening it with a higher schema version than the file holds calls the
// configured RealmMigration, and a missing file (a fresh install, or app data wiped) empties it.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Realm implements Closeable {

    static Context context;
    private static RealmConfiguration defaultConfiguration;
    private static final Map<Class<?>, Map<Object, RealmModel>> STORE = new HashMap<>();

    private Realm() {
    }

    public static void init(Context context) {
        Realm.context = context.getApplicationContext();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return getInstance(defaultConfiguration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (STORE) {
            long version = readVersion(configuration.file);
            if (version >= 0 && version < configuration.schemaVersion && configuration.migration != null) {
                configuration.migration.migrate(new DynamicRealm(), version, configuration.schemaVersion);
            }
            if (!configuration.file.exists()) {
                STORE.clear();
                version = -1;
            }
            if (version != configuration.schemaVersion) {
                writeVersion(configuration.file, configuration.schemaVersion);
            }
        }
        return new Realm();
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * Just runs the block under the lock, with no rollback: unlike Realm, which cancels the
     * transaction, changes made before an exception stay.
     */
    public void executeTransaction(Transaction transaction) {
        synchronized (STORE) {
            transaction.execute(this);
        }
    }

    /**
     * Replaces the stored object with the same primary key; an object without one is added.
     */
    public void insertOrUpdate(RealmModel object) {
        // No write transaction is required here, unlike Realm, which throws IllegalStateException
        // outside one.
        synchronized (STORE) {
            Map<Object, RealmModel> objects = STORE.get(object.getClass());
            if (objects == null) {
                objects = new LinkedHashMap<>();
                STORE.put(object.getClass(), objects);
            }
            Field key = null;
            for (Class<?> c = object.getClass(); c != null && key == null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(PrimaryKey.class)) key = field;
                }
            }
            objects.put(key == null ? object : fieldValue(object, key), object);
        }
    }

    public void delete(Class<? extends RealmModel> clazz) {
        synchronized (STORE) {
            STORE.remove(clazz);
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        synchronized (STORE) {
            Map<Object, RealmModel> objects = STORE.get(clazz);
            // Returns a copy taken at this call, unlike Realm's live results, so later writes are
            // not seen.
            return new RealmQuery<>(objects == null ? new ArrayList<E>() : new ArrayList<>((Collection<E>) objects.values()));
        }
    }

    /**
     * Does nothing, whereas Realm releases the instance and rejects any later use of it.
     */
    @Override
    public void close() {
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Object fieldValue(Object object, Field field) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long readVersion(File file) {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            return Long.parseLong(reader.readLine().trim());
        } catch (IOException e) {
            return -1;
        }
    }

    private static void writeVersion(File file, long version) {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(Long.toString(version));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
