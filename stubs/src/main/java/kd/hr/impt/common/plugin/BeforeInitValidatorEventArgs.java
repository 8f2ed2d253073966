// Stand-in for the HR layer's import event before the validators are made: plug-ins set or replace them by kind.
package kd.hr.impt.common.plugin;

import java.util.Map;

import kd.hr.impt.common.dto.ImptPluginContext;
import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

public class BeforeInitValidatorEventArgs extends ImportEventArgs {

    private final Map<ValidatorEnum, AbstractValidateHandler> validators;

    public BeforeInitValidatorEventArgs(ImptPluginContext context, Map<ValidatorEnum, AbstractValidateHandler> validators) {
        super(context);
        this.validators = validators;
    }

    public void setValidator(ValidatorEnum kind, AbstractValidateHandler validator) {
        validators.put(kind, validator);
    }
}
