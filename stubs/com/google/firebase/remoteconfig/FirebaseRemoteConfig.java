// Stand-in for Firebase Remote Config (obfuscated name a_2): a() getInstance, a(Map) setDefaults,
// c() fetch, b() activateFetched, b(String) getString. There is no config server, so a fetch brings
// nothing and values are the defaults.
package com.google.firebase.a;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class a_2 {

    private static a_2 instance;

    private final Map<String, Object> defaults = new HashMap<>();

    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public void a(Map<String, Object> defaults) {
        this.defaults.putAll(defaults);
    }

    public Task<Void> c() {
        return Tasks.forResult(null);
    }

    /**
     * Nothing was fetched, so nothing is activated.
     */
    public boolean b() {
        return false;
    }

    public String b(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
