/*
 * Serializes a device capability declaration to JSON with Gson: a wrapper holding an envelope
 * version and a list of entries, each naming an interface and its version under a fixed type
 * string. getCapabilities fills a list with thirteen fixed entries and hands it to a Builder,
 * which wraps it and serializes the wrapper with a trailing newline. Configurations and
 * MaximumAlerts can be attached to an entry, but getCapabilities attaches none, so Gson drops the
 * null configurations field.
 */
package com.demo.sisyphus.hellorobot.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Capabilities {
    String type = "AlexaInterface";
    /**
     * Java forbids a field named interface, so Gson's rename emits this field under that key.
     */
    @SerializedName("interface")
    String interface_;
    String version;

    Configurations configurations;

    public Capabilities(String interface_, String version) {
        this.interface_ = interface_;
        this.version = version;
    }

    public void setConfigurations(Configurations configurations) {
        this.configurations = configurations;
    }

    static class CapabilitiesWrapper {
        String envelopeVersion = "20160207";
        List<Capabilities> capabilities;

        public String toJson() {
            return new Gson().toJson(this) + "\n";
        }
    }

    static class Builder {
        List<Capabilities> capabilities;

        public CapabilitiesWrapper build() {
            CapabilitiesWrapper wrapper = new CapabilitiesWrapper();
            wrapper.capabilities = capabilities;
            return wrapper;
        }

        public String toJson() {
            return build().toJson();
        }

        public Builder setCapabilities(List<Capabilities> capabilities) {
            // A null list is ignored and the earlier list is kept; if none was set, the wrapper's
            // list stays null and Gson omits it.
            if (capabilities == null) {
                return this;
            }
            this.capabilities = capabilities;
            return this;
        }
    }

    static class Configurations {
        public void setMaximumAlerts(MaximumAlerts maximumAlerts) {
            this.maximumAlerts = maximumAlerts;
        }

        MaximumAlerts maximumAlerts;
    }

    static class MaximumAlerts {
        /**
         * The defaults keep overall equal to alarms plus timers: 5 + 5 = 10.
         */
        int overall = 10;
        int alarms = 5;
        int timers = 5;
    }

    public static String getCapabilities() {
        Builder builder = new Builder();
        List<Capabilities> list = new ArrayList<>();
        list.add(new Capabilities("Alerts", "1.1"));
        list.add(new Capabilities("AudioActivityTracker", "1.0"));
        list.add(new Capabilities("AudioPlayer", "1.0"));
        list.add(new Capabilities("Bluetooth", "1.0"));
        list.add(new Capabilities("Notifications", "1.0"));
        list.add(new Capabilities("PlaybackController", "1.0"));
        list.add(new Capabilities("Settings", "1.0"));
        list.add(new Capabilities("Speaker", "1.0"));
        list.add(new Capabilities("SpeechRecognizer", "2.0"));
        list.add(new Capabilities("SpeechSynthesizer", "1.0"));
        list.add(new Capabilities("System", "1.0"));
        list.add(new Capabilities("TemplateRuntime", "1.0"));
        list.add(new Capabilities("VisualActivityTracker", "1.0"));
        builder.setCapabilities(list);
        return builder.toJson();
    }
}
