package ru.alleno.cashregister.Atol.AtolTask;

import ru.alleno.cashregister.Atol.AtolTaskID;

/**
 * Base of every task sent to the ATOL driver app: toString gives the task JSON, taskID the request
 * code it is sent and answered with. Tasks that carry only their type use this toString.
 */
public abstract class AtolTask {
    protected String type = "";
    protected AtolTaskID taskID;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public int getTaskCode() {
        return taskID.getID();
    }

    @Override
    public String toString() {
        return "{ \n    \"type\": \"" + type + "\"\n }";
    }

    public boolean isEmpty() {
        return type.isEmpty();
    }
}
