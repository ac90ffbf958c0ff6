/*
 * Maps each kind of validated field to its validator. Each constant overrides createValidator and
 * builds a new instance on every call, and getValidator just delegates to the constant it is
 * given.
 */
package com.pelverio.goCatch.validation;

public enum ValidatorType {
    FIRST_NAME {
        @Override
        public Validator createValidator() {
            return new NameValidator();
        }
    }, EMPTY_STRING {
        @Override
        public Validator createValidator() {
            return new NotEmptyValidator();
        }
    }, EMAIL {
        @Override
        public Validator createValidator() {
            return new EmailValidator();
        }
    }, PASSWORD {
        @Override
        public Validator createValidator() {
            return new PasswordValidator();
        }
    }, PHONE {
        @Override
        public Validator createValidator() {
            return new PhoneValidator();
        }
    };

    /**
     * Fallback result; each constant above supplies its own validator instead.
     */
    public Validator createValidator() {
        return null;
    }

    public static Validator getValidator(ValidatorType validatorType) {
        return validatorType.createValidator();
    }
}
