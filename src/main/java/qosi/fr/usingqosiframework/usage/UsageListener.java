package qosi.fr.usingqosiframework.usage;

import melnenix.TestModule.Model.LocationType;

/** Told the usage the user chose before a test (unspecified when none). */
public interface UsageListener {
    void chosenUsage(LocationType usage);
}
