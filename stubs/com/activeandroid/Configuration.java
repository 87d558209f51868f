// Stand-in for the ActiveAndroid library, written for this project: only what the app uses.
package com.activeandroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What ActiveAndroid.initialize needs: the application context, the model classes and the file name. */
public final class Configuration {

  static final String DATABASE_NAME = "Application.db";

  private final Context context;
  private final List<Class<? extends Model>> modelClasses;

  private Configuration(Context context, List<Class<? extends Model>> modelClasses) {
    this.context = context;
    this.modelClasses = Collections.unmodifiableList(new ArrayList<>(modelClasses));
  }

  public Context getContext() {
    return context;
  }

  public List<Class<? extends Model>> getModelClasses() {
    return modelClasses;
  }

  /**
   * Always the fixed name here; the real ActiveAndroid Configuration takes it from the builder or
   * the manifest's AA_DB_NAME, with Application.db only as the default.
   */
  public String getDatabaseName() {
    return DATABASE_NAME;
  }

  public static class Builder {
    private final Context context;
    private List<Class<? extends Model>> modelClasses = new ArrayList<>();

    public Builder(Context context) {
      Context app = context.getApplicationContext();
      this.context = (app != null) ? app : context;
    }

    @SafeVarargs
    public final Builder setModelClasses(Class<? extends Model>... classes) {
      modelClasses = new ArrayList<>();
      for (Class<? extends Model> type : classes) {
        modelClasses.add(type);
      }
      return this;
    }

    public Configuration create() {
      return new Configuration(context, modelClasses);
    }
  }
}
