// Stand-in for HoloEverywhere's org.holoeverywhere.app.Application, written for this project.
package org.holoeverywhere.app;

public class Application extends android.app.Application {
}
