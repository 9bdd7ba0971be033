/*
 * Builds a validateMarks task that holds a timeout and a list of ImcParams. toString renders it as
 * JSON text by joining each parameter's own toString. Marks can be passed to a constructor or
 * appended later with addMark.
 */
package ru.alleno.cashregister.Atol.AtolTask.ImcServer;

import java.util.ArrayList;
import java.util.List;

import ru.alleno.cashregister.Atol.AtolTask.AtolTask;
import ru.alleno.cashregister.Atol.AtolTaskID;
import ru.alleno.cashregister.Atol.AtolTaskObjects.ImcParams;

public class ValidateMarks extends AtolTask {
    private int timeout = 60000;
    private List<ImcParams> params = new ArrayList<ImcParams>();

    public ValidateMarks(int timeout, List<ImcParams> params) {
        type = "validateMarks";
        this.taskID = AtolTaskID.VALIDATE_MARKS;
        this.timeout = timeout;
        // The caller's list is kept itself, so addMark also changes that list.
        this.params = params;
    }

    public ValidateMarks(int timeout, ImcParams imcParams) {
        type = "validateMarks";
        this.taskID = AtolTaskID.VALIDATE_MARKS;
        List<ImcParams> params = new ArrayList<ImcParams>();
        params.add(imcParams);

        this.timeout = timeout;
        this.params = params;
    }

    public ValidateMarks(int  timeout) {
        this(timeout, new ArrayList<ImcParams>());
    }

    public void addMark(ImcParams param) {
        params.add(param);
    }

    @Override
    public String toString() {
        String result = "";
        result += "    \"type\": \"" + type + "\",\n";
        result += "    \"timeout\": " + timeout + ",\n";

        result += "    \"params\": [";

        if (!isEmpty()) {
            String paramsText = "";
            for (ImcParams imcParam : params) {
                if (paramsText.length() > 0)
                    paramsText += ",";
                paramsText += imcParam.toString();
            }
            result += paramsText;
        }

        result += "]";

        // The type line makes result non-empty, so the braces are always added; e.g. timeout 30000
        // with no marks gives the type, the timeout and an empty params array inside braces.
        if (!result.isEmpty())
            result = "{ \n" + result + "\n }";

        return result;
    }

    public boolean isEmpty() {
        // A null list counts as empty, so toString then writes an empty params array.
        return (params == null) ? true : params.isEmpty();
    }
}
