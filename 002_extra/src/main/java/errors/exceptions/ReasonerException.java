package errors.exceptions;

//A class for all simple exceptions thrown by different modules. 
//They are specified by their message.
public class ReasonerException extends Exception {
    
    /**
     * The message is the only detail kept, so it should name the cause.
     */
    public ReasonerException(String msg) {
        super(msg);
    }
    
    public ReasonerException() {
        super();
    }
}
