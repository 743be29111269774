package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;

import androidx.collection.SimpleArrayMap;
import androidx.core.util.Pools;

/**
 * App preferences. The no-argument constructor reuses the same four fields for a
 * dependency graph instead: a node pool, the node-to-edges map, the sort result and
 * the set of nodes currently being visited.
 */
public final class AppPreferences {

   public final Object SHARED_PREFERENCES_NAME;

   public final Object KEY_IS_ROOT_EVER_GRANTED;

   public final Object prefs;

   public final Object KEY_CUSTOM_THEME_MODE;

   /**
    * Only the graph methods work on an instance built here; isRootEverGranted would fail its
    * casts.
    */
   public AppPreferences() {
      SHARED_PREFERENCES_NAME = new Pools.SimplePool<>(10);
      KEY_IS_ROOT_EVER_GRANTED = new SimpleArrayMap<>();
      KEY_CUSTOM_THEME_MODE = new ArrayList<>();
      prefs = new HashSet<>();
   }

   public AppPreferences(Context context) {
      SHARED_PREFERENCES_NAME = "preferences";
      KEY_IS_ROOT_EVER_GRANTED = "is_root_ever_granted";
      KEY_CUSTOM_THEME_MODE = "custom_theme_mode";
      // The file name must stay equal to SHARED_PREFERENCES_NAME above. MODE_PRIVATE limits access
      // to this app.
      SharedPreferences sharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
      this.prefs = sharedPreferences;
   }

   public void addNode(Object node) {
      // Adds only when indexOfKey returns a negative value, so an existing node's edge list is never reset
      // to null.
      if (((SimpleArrayMap) KEY_IS_ROOT_EVER_GRANTED).indexOfKey(node) < 0) {
         ((SimpleArrayMap) KEY_IS_ROOT_EVER_GRANTED).put(node, null);
      }
   }

   // Depth-first visit for a topological sort; nodes still in the visiting set mean a cycle.
   public void dfs(Object node, ArrayList result, HashSet visiting) {
      // Already sorted nodes are skipped, so each node appears once in result.
      if (result.contains(node)) {
         return;
      }
      if (visiting.contains(node)) {
         throw new RuntimeException("This graph contains cyclic dependencies");
      }
      visiting.add(node);
      ArrayList edges = (ArrayList) ((SimpleArrayMap) KEY_IS_ROOT_EVER_GRANTED).getOrDefault(node, null);
      if (edges != null) {
         int size = edges.size();
         for (int i = 0; i < size; i++) {
            dfs(edges.get(i), result, visiting);
         }
      }
      visiting.remove(node);
      // Added after all its edges, so every dependency precedes its dependent in result.
      result.add(node);
   }

   public boolean isRootEverGranted() {
      // Returns false when the key was never written.
      return ((SharedPreferences) prefs).getBoolean((String) KEY_IS_ROOT_EVER_GRANTED, false);
   }
}
