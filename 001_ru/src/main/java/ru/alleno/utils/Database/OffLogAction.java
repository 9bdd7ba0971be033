/*
 * RebootLogAction whose name is the fixed text "off".
 */
package ru.alleno.utils.Database;

import ru.alleno.utils.Database.abstractions.RebootLogAction;

public class OffLogAction implements RebootLogAction {

    @Override
    public String getName() {
        return "off";
    }
}
