/*
 * RebootLogAction whose name is the fixed text "on".
 */
package ru.alleno.utils.Database;

import ru.alleno.utils.Database.abstractions.RebootLogAction;

public class OnLogAction implements RebootLogAction {
    @Override
    public String getName() {
        return "on";
    }
}
