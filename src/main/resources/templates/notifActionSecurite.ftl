<#-- First line: the subject; the rest: the body. Model: action (ActionSecurite), previousActions (the
     silo's other actions, optional), types (label id -> value of the action types). -->
<#macro describe a>
${(a.dateAction?string("dd/MM/yyyy"))!} : ${types[a.type!""]!(a.type!"")}, niveau de sécurité ${a.niveauSecurite}
  ${a.commentaire!}
</#macro>
Action de sécurité pour l'éleveur ${(action.eleveur.code)!} ${(action.eleveur.raisonSociale)!}
Action de sécurité enregistrée par ${action.userCreation!} pour l'éleveur ${(action.eleveur.code)!} ${(action.eleveur.raisonSociale)!} ${(action.eleveur.ville)!}<#if (action.infoAccess.nomAcces)??>, silo ${action.infoAccess.nomAcces}</#if> :
<@describe action/>
<#if previousActions?has_content>

Actions précédentes sur ce silo :
<#list previousActions as previous>
<@describe previous/>
</#list>
</#if>
