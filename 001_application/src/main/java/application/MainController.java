/*
 * JavaFX controller for a single window: the user picks an action in the combo box, then presses
 * browse to choose a file. The matching converter or the consistency check runs on that file, and
 * the label shows the status.
 */
package application;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public class MainController implements Initializable {

    /**
     * The FXML loader fills these fields by fx:id. They are null until loading has finished.
     */
    @FXML
    private ComboBox<String> choices;
    @FXML
    private Button browse;
    @FXML
    private Label message;
    
    /**
     * The file last chosen, replaced on each browse.
     */
    private File source;
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The handler is attached here because the injected fields are only set after
        // construction.
        browse.setOnAction((e) -> {
            handleBrowseAction(e);
        });
    }    
    
    public void handleBrowseAction(ActionEvent event)
    {
        // The action is checked before the dialog opens, so no file is asked for without one.
        if (choices.getSelectionModel().getSelectedItem() == null) {
            message.setText("Choose an action first.");
            return;
        }
        FileChooser fileChooser = new FileChooser();
        // A new, never-shown Stage serves as the owner window of the dialog.
        Stage stage = new Stage();
        // Null when the dialog is cancelled; nothing is run then.
        source = fileChooser.showOpenDialog(stage);
        if (source == null) return;
        String action = choices.getSelectionModel().getSelectedItem();
        message.setText("Processing...");
        String retVal = "";
        // The switch compares the item's exact text, so a combo entry whose label differs matches
        // no case and leaves "Processing..." in place. The work runs on the event thread, so the
        // window does not redraw until it returns.
        switch(action)
        {
            case "Generate WSSL/XML from OWL-S":
                Converters.OWLS2WSSL(source);
                message.setText("Processed...");
                break;
            case "Generate WSSL/XML from WSDL":
            	// The WSDL conversion and the consistency check report their own result text.
            	retVal = Converters.WSDL2WSSL(source);
                message.setText(retVal);
                break;
            case "Generate WSSL/XML from FLUX":
                Converters.FLUX2WSSL(source);
                message.setText("Processed...");
                break;
            case "Generate WSDL from WSSL/XML":
                Converters.WSSL2WSDL(source);
                message.setText("Processed...");
                break;
            case "Generate FLUX from WSSL/XML":
                Converters.WSSL2FLUX(source);
                message.setText("Processed...");
                break;
            case "Detect inconsistencies in WSSL/XML spec":
                retVal = Tools.ConsistencyCheck(source);
                // An empty string means the check raised no error.
                message.setText(retVal.isEmpty() ? "Processed..." : retVal);
                break;
        }
    }
    
}
